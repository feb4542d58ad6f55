package com.veltavo.discoverygo.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.api.NetworkManager;
import com.veltavo.discoverygo.models.api.enums.ColorEnum;

public final class ColorHelper {

  /**
   * Tint a Drawable to a color.
   *
   * @return the drawable, tinted.
   */
  public static Drawable tintDrawable(@NonNull Drawable drawable, @NonNull int tint) {
    // The wrapped drawable may be a different object, so callers must use the return value.
    drawable = DrawableCompat.wrap(drawable);
    DrawableCompat.setTint(drawable, tint);
    return drawable;
  }

  /**
   * Set background drawable stroke color.
   */
  public static void setStrokeColor(Context context, View view, int color) {
    Drawable currentDrawable = view.getBackground();

    // Expects a StateListDrawable whose children 1 and 2 are GradientDrawables, each getting a 1dp
    // stroke; child 0 is untouched. Any other background type throws ClassCastException.
    StateListDrawable background = (StateListDrawable) currentDrawable;

    if (background != null) {
      Drawable.ConstantState drawableConstantState = background.getConstantState();
      // Children come from the constant state without mutate(), so other drawables built from the
      // same resource may change as well.
      Drawable[] drawables = ((DrawableContainer.DrawableContainerState) drawableConstantState).getChildren();

      GradientDrawable gradientDrawableNormal = (GradientDrawable) drawables[1];
      gradientDrawableNormal.setStroke(DeviceUtils.dpToPx(context, 1), color);

      GradientDrawable gradientDrawableSelected = (GradientDrawable) drawables[2];
      gradientDrawableSelected.setStroke(DeviceUtils.dpToPx(context, 1), color);
    }
  }

  /**
   * Set background drawable fill color.
   */
  public static void setBackgroundFill(View view, int color) {
    Drawable currentDrawable = view.getBackground();

    // Only the ripple's first layer is recolored, and every non-null child must be a
    // GradientDrawable.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && currentDrawable instanceof RippleDrawable) {
      currentDrawable = ((RippleDrawable) currentDrawable).getDrawable(0);
    }

    if (currentDrawable != null) {
      Drawable.ConstantState drawableConstantState = currentDrawable.getConstantState();
      for (Drawable innerDrawable : ((DrawableContainer.DrawableContainerState) drawableConstantState).getChildren()) {
        if (innerDrawable != null) {
          ((GradientDrawable) innerDrawable).setColor(color);
        }
      }
    }
  }

  /**
   * Set color state list.
   *
   * @return a generated color state list.
   */
  public static ColorStateList createColorStateList(int selectedColor, int activatedColor, int pressedColor, int defaultColor) {
    // A ColorStateList uses the first state that matches, so selected wins over activated, which
    // wins over pressed. The last entry covers every other state.
    int[][] states = new int[][]{
        new int[]{android.R.attr.state_selected},
        new int[]{android.R.attr.state_activated},
        new int[]{android.R.attr.state_pressed},
        new int[]{}
    };

    int[] colors = new int[]{
        selectedColor,
        activatedColor,
        pressedColor,
        defaultColor
    };

    return new ColorStateList(states, colors);
  }

  /**
   * Sets a color filter on a switch
   *
   * @param context Used for accessing the color resources
   * @param toggle  Switch being modified
   */
  public static void tintSwitch(Context context, Switch toggle) {
    // The colors follow the checked state at call time, so this must run again after every toggle.
    // The track is the same color at alpha 240 of 255.
    if (toggle.isChecked()) {
      toggle.getThumbDrawable().setColorFilter(getThemeColor(), PorterDuff.Mode.SRC_IN);
      toggle.getTrackDrawable().setColorFilter(ColorUtils.setAlphaComponent(getThemeColor(), 240), PorterDuff.Mode.SRC_IN);
    } else {
      toggle.getThumbDrawable().setColorFilter(ContextCompat.getColor(context, R.color.grey888), PorterDuff.Mode.SRC_IN);
      toggle.getTrackDrawable().setColorFilter(ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.grey888), 240), PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Set Drawable layer color.
   */
  public static void tintLayers(LayerDrawable layers, int mainColor, int middleColor, int outterColor) {
    // Needs at least three layers: layer 0 is outer, layer 1 middle and layer 2 main.
    Drawable cricle3 = layers.getDrawable(0);
    Drawable cricle2 = layers.getDrawable(1);
    Drawable cricle1 = layers.getDrawable(2);

    cricle3.setColorFilter(outterColor, PorterDuff.Mode.SRC_IN);
    cricle2.setColorFilter(middleColor, PorterDuff.Mode.SRC_IN);
    cricle1.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
  }

  /**
   * Gets the color that matches the theme color of the app.
   *
   * @return The theme color.
   */
  public static int getThemeColor() {
    // Returns 0 (transparent) when no network is current.
    if (NetworkManager.getRequests().getCurrentNetwork() == null) { return 0; }
    return NetworkManager.getRequests().getCurrentNetwork().getColor(ColorEnum.COLOR_3);
  }

  /**
   * Gets the color that matches the primary accent color of the app.
   *
   * @return The accent color.
   */
  public static int getThemeAccentColor() {
    // Only the current network is checked for null, but the color is read from the first network.
    if (NetworkManager.getRequests().getCurrentNetwork() == null) { return 0; }
    return NetworkManager.getRequests().getFirstNetwork().getColor();
  }

  /**
   * Blends two colors from a 0.0 - 1.0 percent, lerp-style
   *
   * @param color1     The left color
   * @param color2     The right color
   * @param percentage The percentage to blend
   * @return A blended color
   */
  public static int blendColors(int color1, int color2, float percentage) {
    // A percentage of 1 gives color1 and 0 gives color2, with no clamping. Alpha is dropped and
    // channels are truncated: reds 200 and 100 at 0.25 give 125.
    float inverse_percentage = 1.0f - percentage;
    int red = (int) (Color.red(color1) * percentage + Color.red(color2) * inverse_percentage);
    int green = (int) (Color.green(color1) * percentage + Color.green(color2) * inverse_percentage);
    int blue = (int) (Color.blue(color1) * percentage + Color.blue(color2) * inverse_percentage);
    return Color.rgb(red, green, blue);
  }
}
