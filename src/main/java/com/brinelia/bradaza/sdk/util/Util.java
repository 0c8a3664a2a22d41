/*
 * Detects a screen notch by trying several vendor-specific checks in turn, and reads the status
 * bar height. Each vendor check uses reflection, a system feature or a system resource, and turns
 * a lookup failure into false or 0, so an unsupported device simply fails that check.
 * hasNotchScreen combines them with a short-circuit OR and stops at the first check that returns
 * true.
 */
package com.brinelia.bradaza.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Util {

    /**
     * Feature flag passed to FtFeature.isFeatureSupport in hasNotchAtVivo.
     */
    public static final int VIVO_NOTCH = 0x00000020;// vivo是否有凹口
    /**
     * Feature flag passed to DisplayUtilsSmt.isFeatureSupport in hasNotchAtSmartian.
     */
    public static final int SMARTIAN_NOTCH = 0x00000001;// SMARTIAN是否有凹口

    /**
     * 是否使用了刘海
     */
    public static boolean hasNotchScreen(Activity activity) {
        // The checks run in this order: Xiaomi property equal to 1, Huawei, OPPO, Vivo, a non-null
        // Android P cutout, Smartisan, Lenovo and Meizu. The cutout check needs window insets, so
        // it finds nothing before the decor view is attached.
        return getInt("ro.miui.notch",activity) == 1 || hasNotchAtHuawei(activity)
                || hasNotchAtOPPO(activity) || hasNotchAtVivo(activity) || isAndroidP(activity) != null
                || hasNotchAtSmartian(activity) || hasNotchAtLenovo(activity)   || hasNotchAtMZ(activity);
    }

    /**
     * 在安卓P（9.0）上如果想获取刘海的相关信息可以使用如下代码
     */
    public static DisplayCutout isAndroidP(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        DisplayCutout displayCutout = null;
        // 因为这里需要在android 9.0以上才能使用，所以在之前的版本使用这个类的时候需要先判断一下版本
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getRootWindowInsets is null while the view is not attached to a window, which leaves
            // the result null.
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null) {
                displayCutout = rootWindowInsets.getDisplayCutout();
            }
        }
        return displayCutout;
    }

    public static int getInt(String key,Activity activity) {
        // The property is read only on Xiaomi devices; every other maker gets 0.
        if (isXiaomi()) {
            try {
                ClassLoader cl = activity.getClassLoader();
                @SuppressWarnings("rawtypes") Class SystemProperties = cl.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("rawtypes") Class[] paramTypes = { String.class, int.class };
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = { key, 0 };
                // The receiver is ignored for a static method, so passing the Class object works.
                // With the default of 0 a missing property yields 0, and hasNotchScreen needs
                // exactly 1.
                return (int) getInt.invoke(SystemProperties, params);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return 0;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return 0;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return 0;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return 0;
            } catch (InvocationTargetException e) {
                // This branch falls through to the final return 0, which gives the same result as
                // the other catches.
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 判断是否是小米
     */
    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 判断华为手机是否有刘海
     */
    public static boolean hasNotchAtHuawei(Activity activity){
        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The return in finally replaces any thrown exception, so every lookup failure, as on
            // non-Huawei devices, gives false.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        } finally {
            return ret;
        }
    }
    /**
     * 判断VIVO手机是否有刘海
     */
    public static boolean hasNotchAtVivo(Activity activity){
        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // Same pattern as the Huawei check: the Class object is passed as receiver of a static
            // call, and any failure leaves false.
            ret = (boolean) get.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        } finally {
            return ret;
        }
    }
    /**
     * 判断OPPO手机是否有刘海
     */
    public static boolean hasNotchAtOPPO(Activity activity) {
        // No reflection here; the answer comes from the package manager's list of system features.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
    /**
     * 判断smartian(锤子科技)手机是否有刘海
     */
    public static boolean hasNotchAtSmartian(Activity activity){
        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class DisplayUtilsSmt = cl.loadClass("smartisanos.api.DisplayUtilsSmt");
            Method get = DisplayUtilsSmt.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(DisplayUtilsSmt, SMARTIAN_NOTCH);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        } finally {
            return ret;
        }
    }

    /**
     * 判断联想手机是否有刘海
     */
    public static boolean hasNotchAtLenovo(Activity activity){
        boolean ret = false;
        try {
            int resourceId = activity.getResources().getIdentifier("config_screen_has_notch", "bool", "android");
            // getIdentifier returns 0 when the resource does not exist, so devices without it
            // report false.
            if(resourceId>0){
                ret  = activity.getResources().getBoolean(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * 判断魅族手机是否有刘海
     */
    public static boolean hasNotchAtMZ(Activity activity){
        boolean ret = false;
        try {
            //反射加载 flyme 官方提供的判断方法类
            Class<?> cls = Class.forName("flyme.config.FlymeFeature");
            //反射获得成员变量 IS_FRINGE_DEVICE（此值为 true 或者 false ，代表是否为刘海屏）的成员变量
            Field field = cls.getDeclaredField("IS_FRINGE_DEVICE");
            // The field is static, so get takes null as the target.
            ret= (boolean) field.get(null);
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }
    /**
     * 获取状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        //获取status_bar_height资源的ID
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no status_bar_height dimension; otherwise the size is in
        // pixels.
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
}
