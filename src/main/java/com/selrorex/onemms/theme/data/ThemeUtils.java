/*
 * Static helpers that read named resources from theme packages, build press-state drawables and
 * text colors, blend and tint colors and drawables, and join or split prefixed theme package
 * names. Every resource lookup swallows exceptions and hands back null or the caller's default, so
 * callers must cope with a missing value. Both tint composers share one static Canvas: they bind a
 * fresh bitmap, draw, then unbind it, with no guard against use from two threads at once. The name
 * helpers split on the first underscore, so they recover what assembleInternalThemePkg joined only
 * when the prefix holds no underscore.
 */
package com.selrorex.onemms.theme.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.widget.TextView;

import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.util.ImageUtils;
import com.selrorex.onemms.util.OsUtil;
import com.lantavel.common.utilsmodule.BitmapUtils;
import com.lantavel.common.utilsmodule.ReflectUtils;

/**
 * 文件 theme 工具
 */
public class ThemeUtils {

    /**
     * 根据主题包名获取主题包Resources ，兼容主包和独立包
     * <p>
     * 默认不会有异常
     *
     * @return 可能返回空
     */
    public static Resources getPkgResources(Context context, String packageName) {

        Resources r = null;

        try {

            // Inner themes are resolved through ThemeManager without being installed. Any other
            // package must be installed, or getResourcesForApplication throws; the catch then
            // leaves r null.
            if (ThemeManager.get().isInnerTheme(packageName))
                r = ThemeManager.get().getNoInstallThemeRes(context, packageName);
            else {
                PackageManager pm = context.getPackageManager();

                r = pm.getResourcesForApplication(packageName);

            }
        } catch (Exception e) {

        }

        return r;

    }

    /**
     * 从Resource 里根据名字拿一个Drawable
     * <p>
     * 默认不会出异常
     *
     * @return 可能返回空
     */
    public static Drawable getDrawableFromRes(Resources res, String name, String defPackage) {

        Drawable result = null;
        try {

            // An exception from getIdentifier or getDrawable is caught, so the result stays null
            // and the caller gets no error.
            int id = res.getIdentifier(name, "drawable", defPackage);

            // getIdentifier returns 0 when nothing matches, so only a positive id is looked up;
            // defPackage is the package used when name carries no package qualifier.
            if (id > 0) {

                result = res.getDrawable(id);
            }

        } catch (Exception e) {

        }

        return result;

    }

    /**
     * 从主题包字符串资源
     */
    public static String getStringFromRes(Resources res, String name, String defPackage, String value) {

        try {

            // The value parameter doubles as the default. For example, name "title" with no
            // matching string returns the passed value unchanged, and so does a lookup that
            // throws.
            int id = res.getIdentifier(name, "string", defPackage);

            if (id > 0) {

                value = res.getString(id);
            }

        } catch (Exception e) {

        }

        return value;
    }

    /**
     * 从主题包 int资源
     */
    public static int getIntFromRes(Resources res, String name, String defPackage, int value) {

        try {

            // The same rule as the string lookup applies: the caller's value comes back when no
            // integer resource matches.
            int id = res.getIdentifier(name, "integer", defPackage);

            if (id > 0) {

                value = res.getInteger(id);
            }

        } catch (Exception e) {

        }

        return value;
    }

    /**
     * 从Drawable 获取颜色值，非ColorDrawable时返回0
     */
    public static int getColorFromDrawable(Drawable value) {
        int color = 0;
        // Gradients, bitmaps and null all give 0, the same as Color.TRANSPARENT, so a caller
        // cannot tell a transparent ColorDrawable from a non-color one.
        if (value != null && value instanceof ColorDrawable) {
            color = ((ColorDrawable) value).getColor();
        }
        return color;
    }


    /**
     * 生成主题自定义包名
     *
     * @param prefix  自定义前缀
     * @param themePk 主题包名
     */
    public static String assembleInternalThemePkg(String prefix, String themePk) {
        // For example, prefix "rose" and themePk "com.x.theme" give "rose_com.x.theme"; a null or
        // empty prefix returns themePk as is.
        return TextUtils.isEmpty(prefix) ? themePk : (prefix + "_" + themePk);
    }

    /**
     * 根据给定前缀生成内置主题包内的相应资源名称 如onemmstheme_rose_pressed_bk
     */
    public static String assembleInternalThemeRes(String resName, String prefix) {
        // For example, "pressed_bk" with prefix "rose" gives "rose_pressed_bk"; a null or empty
        // prefix leaves the name unchanged.
        return TextUtils.isEmpty(prefix) ? resName : (prefix + "_" + resName);
    }

    /**
     * 解析出真正的主题包名
     */
    public static String getThemePkg(String inner) {
        if (inner != null) {
            int pIndex = inner.indexOf("_");
            // The underscore must not be the last character. "rose_pkg" gives "pkg", while "rose_"
            // and names without an underscore come back unchanged.
            if (pIndex >= 0 && pIndex < (inner.length() - 1))
                return inner.substring(pIndex + 1, inner.length());
        }
        return inner;
    }

    /**
     * 解析出私有主题包名前缀
     */
    public static String getInternalThemePrefix(String inner) {
        String result = null;
        if (inner != null) {
            int pIndex = inner.indexOf("_");
            // The second test always holds once an underscore is found. "rose_pkg" gives "rose",
            // "_pkg" gives an empty string, and a name without an underscore gives null.
            if (pIndex >= 0 && pIndex < inner.length()) {
                result = inner.substring(0, pIndex);
            }
        }
        return result;
    }

    private static final int[] sStateSetChecked = new int[]{
            android.R.attr.state_checked
    };

    /**
     * These are one-state sets used as match keys for StateListDrawable and ColorStateList.
     */
    private static final int[] sStateSetPressed = new int[]{
            android.R.attr.state_pressed
    };

    private static final int[] sStateSetEnabled = new int[]{
            android.R.attr.state_enabled
    };

    /**
     * 组装按下与默认背景
     */
    public static Drawable assemblePressedStateDrawable(Drawable pressed, Drawable normal) {
        StateListDrawable result = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so pressed must come before the wild
        // card, which matches every state. normal may be null, as assembleDefaultPressedDrawable
        // passes, and then nothing is drawn when not pressed.
        result.addState(sStateSetPressed, pressed);
        result.addState(StateSet.WILD_CARD, normal);
        return result;
    }

    /**
     * 组装默认的 被按下的背景
     */
    public static Drawable assembleDefaultPressedDrawable(Context context) {
        Drawable pressedBkDr = ThemeManager.get().getDrawable(
                "onemmstheme_pressed_bk");
        // A mutated clone keeps press-state changes from reaching the theme's shared drawable.
        return assemblePressedStateDrawable(cloneDrawableWithState(context, pressedBkDr), null);
    }

    /**
     * 组装Item 中的TextView 文本颜色，按下效果
     */
    public static ColorStateList assembleItemTextColor(int special, int pressed, int normal) {
        int[] colors = new int[]{pressed, normal, special};
        // Entries match in order: pressed gives pressed, enabled and not pressed gives normal, and
        // the empty set matches anything left, such as disabled, giving special.
        int[][] states = new int[][]{sStateSetPressed, sStateSetEnabled, new int[]{}};
        ColorStateList result = new ColorStateList(states, colors);
        return result;
    }

    /**
     * 克隆一个drawable 状态不共享
     */
    public static Drawable cloneDrawableWithState(Context context, Drawable origin) {
        // newDrawable plus mutate gives an independent state. Without a constant state, origin
        // itself is returned and stays shared.
        Drawable.ConstantState constantStateDrawable = origin.getConstantState();
        return constantStateDrawable != null ?
                constantStateDrawable.newDrawable(context.getResources()).mutate()
                : origin;
    }

    /**
     * 黑色透明度 层 ，实色作为底
     */
    public static int blendColorByShadow(int source, int shadow, int effect) {
        // Source channels are scaled by its alpha, then by shadow/255, and the alpha is replaced
        // with effect. For example, source 0xFF808080 with shadow 0xE6 gives 128*230/255 = 115 per
        // channel.
        int sAlpha = Color.alpha(source);
        float sLevel = sAlpha / 255f;
        int sRed = (int) (Color.red(source) * sLevel);
        int sGreen = (int) (Color.green(source) * sLevel);
        int sBlue = (int) (Color.blue(source) * sLevel);

        // Only the low byte of shadow counts, so 0x1E6 acts like 0xE6.
        shadow = shadow & 0xFF;
        float level = shadow / 255f;
        int red = (int) (sRed * level);
        int green = (int) (sGreen * level);
        int blue = (int) (sBlue * level);

        return Color.argb(effect, red, green, blue);
    }

    /**
     * 改变颜色透明度
     */
    public static int applyColorAlpha(int source, int alpha) {
        // For example, alpha 0x180 is masked to 0x80 before it replaces the source alpha, and RGB
        // is kept.
        alpha = alpha & 0xFF;
        return Color.argb(alpha, Color.red(source), Color.green(source), Color.blue(source));
    }

    /**
     * Shared by both compose methods. It is rebound to each new bitmap and reset to null
     * afterwards.
     */
    private static Canvas sCanvas = new Canvas();

    /**
     * 生成局部着色Drawable
     *
     * @param tintShape    着色shape
     * @param baseDrawable 相关底板
     * @param color        着色color
     */
    public static Drawable composePartTintedDrawable(Drawable tintShape, Drawable baseDrawable, int color) {
        BitmapDrawable result = null;
        // Color 0 means no tint and yields null here, unlike composeTintedDrawable, which returns
        // the shape. The bitmap takes tintShape's intrinsic size, and baseDrawable is stretched to
        // it.
        if (tintShape != null && baseDrawable != null && color != 0) {
            int w = tintShape.getIntrinsicWidth();
            int h = tintShape.getIntrinsicHeight();
            Bitmap composeBmp = BitmapUtils.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            if (composeBmp != null) {
                composeBmp.eraseColor(Color.TRANSPARENT);
                sCanvas.setBitmap(composeBmp);
                //背景
                baseDrawable.setBounds(0, 0, w, h);
                baseDrawable.draw(sCanvas);
                //着色部分
                tintShape.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                tintShape.setBounds(0, 0, w, h);
                tintShape.draw(sCanvas);
                tintShape.setColorFilter(null);
                //完成
                sCanvas.setBitmap(null);
                Resources res = BugleApplication.getAppContext().getResources();
                result = new BitmapDrawable(res, composeBmp);
            }
        }
        return result;
    }

    /**
     * 整体生成着色Drawable
     *
     * @param shape 形状Drawable
     * @param color 着色颜色
     */
    public static Drawable composeTintedDrawable(Drawable shape, int color) {
        return composeTintedDrawable(shape, color, false);
    }

    /**
     * 整体生成着色Drawable，无法着色时返回原Drawable
     *
     * @param shape    形状Drawable
     * @param color    着色颜色
     * @param orgWithL 为true时5.0以上也使用手动着色
     */
    @SuppressWarnings("deprecation")
    public static Drawable composeTintedDrawable(Drawable shape, int color, boolean orgWithL) {
        Drawable result = shape;
        // A null shape, a zero color or a failed bitmap allocation returns the shape untouched.
        if (shape != null && color != 0) {
            Context context = BugleApplication.getAppContext();
            //5.0 系统着色方式
            if (OsUtil.isAtLeastL() && !orgWithL) {
                result = ImageUtils.getTintedDrawable(context, shape, color);
            } else {
                //手动着色
                int w = shape.getIntrinsicWidth();
                int h = shape.getIntrinsicHeight();
                Bitmap composeBmp = BitmapUtils.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                if (composeBmp != null) {
                    composeBmp.eraseColor(Color.TRANSPARENT);
                    sCanvas.setBitmap(composeBmp);
                    shape.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    shape.setBounds(0, 0, w, h);
                    shape.draw(sCanvas);
                    shape.setColorFilter(null);
                    sCanvas.setBitmap(null);
                    Resources res = context.getResources();
                    result = new BitmapDrawable(res, composeBmp);
                }
            }
        }
        return result;
    }

    /**
     * 颜色的Int 转字符串
     */
    public static String colorIntToStr(int color) {
        // No '#' and no zero padding: 0xFF00FF00 gives "ff00ff00", but 0x000000FF gives "ff".
        String value = Integer.toHexString(color);
        return value;
    }

    /**
     * 通过反射重置TextView的cursor资源
     */
    @SuppressWarnings("ResourceType")
    public static void resetEditCursorColor(View v) {
        if (v != null && v instanceof TextView) {
            // Sets the private TextView field to 0 by reflection, clearing the resource id of the
            // cursor drawable. Non-TextView views are ignored.
            ReflectUtils.setFieldObject(TextView.class, v, "mCursorDrawableRes", 0);
        }
    }

    /**
     * rgb转换为 argb
     *
     * @param rgb 去除alpha后的颜色值
     * @return argb值
     */
    public static int rgbToArgb(int rgb) {
        // For example, 0x336699 becomes 0xFF336699; any alpha bits already present end up as 0xFF.
        return rgb | 0xFF000000;
    }
}
