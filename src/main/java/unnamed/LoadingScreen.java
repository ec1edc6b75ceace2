package unnamed;

public class LoadingScreen extends Component
{
}
