/*
 * Holds the shared platform and scene references and two helpers for packing colours and drawing
 * bounded random numbers.
 */
package unnamed;

import java.util.Random;

public class GameHost {
   public static Platform midlet;
   public static SceneCanvas context;
   private static Random random = new Random(System.currentTimeMillis());

   public static final int rgb(int r, int g, int b) {
      return (255 & r) << 16 | (255 & g) << 8 | 255 & b;
   }

   public static final int randomInt(int maxVal) {
      if(1 > maxVal) {
         return 0;
      } else {
         int r = random.nextInt();
         // Masking the sign bit keeps the result in 0..maxVal-1, since nextInt can be negative.
         return (r & 0x7fffffff) % maxVal;
      }
   }

   private GameHost() {
   }

}
