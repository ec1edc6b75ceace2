package unnamed;

public class PlayCallScreen extends Component
{
}
