/*
 * Resolves a resource id from its type and name, first in the app's own package and, failing that,
 * by scanning class names in the app's code file for R classes and trying each of their packages.
 * getLayoutId and getDrawableId only fix the type argument. A result of 0 means nothing matched or
 * the scan failed.
 */
package com.amazon.ags.html5.util;

import android.content.Context;

import dalvik.system.DexFile;

import java.util.Enumeration;

public class ResourceLookup {
    private static final String LOG_TAG = "GC_" + ResourceLookup.class.getSimpleName();

    private ResourceLookup() {
    }

    public static final int getLayoutId(Context context, String layoutName) {
        return getResourceId(context, "layout", layoutName);
    }

    public static final int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }

    public static int getResourceId(Context context, String type, String name) {
        // getIdentifier gives 0 when the name is absent, and that 0 is what starts the fallback.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            // Fall back to searching every R class packaged in the app's dex file
            try {
                String packageCodePath = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
                DexFile dexFile = new DexFile(packageCodePath);
                Enumeration<String> entriesEnumeration = dexFile.entries();
                while (entriesEnumeration.hasMoreElements()) {
                    String element = entriesEnumeration.nextElement();
                    if (element.endsWith(".R")) {
                        // Dropping the two-character ".R" suffix turns com.example.lib.R into the
                        // package com.example.lib.
                        String rPackage = element.substring(0, element.length() - 2);
                        id = context.getResources().getIdentifier(name, type, rPackage);
                        if (id != 0) {
                            break;
                        }
                    }
                }
                dexFile.close();
            } catch (Exception e) {
                // Failures are printed and swallowed; id keeps its last value, 0 unless a match
                // was already found.
                e.printStackTrace();
            }
        }
        return id;
    }
}
