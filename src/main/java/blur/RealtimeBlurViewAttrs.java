/*
 * Styleable attribute ID array for RealtimeBlurView, with each attribute's index in that array.
 * Each index constant must match its position in the array.
 */
package blur;

public final class RealtimeBlurViewAttrs {
  public static final int[] RealtimeBlurView =
      new int[] {2130969669,
                 2130969670,
                 2130969671};
  public static final int RealtimeBlurView_realtimeBlurRadius = 0;
  public static final int RealtimeBlurView_realtimeDownsampleFactor = 1;
  public static final int RealtimeBlurView_realtimeOverlayColor = 2;
}
