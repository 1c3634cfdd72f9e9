package com.ralsadex.account.sdk.util;

import android.content.Context;

import com.ralsadex.account.sdk.Log2;

import java.lang.reflect.Field;

public class ResourceIds {

    private static final String TAG = ResourceIds.class.getName();

    private static ResourceIds INSTANCE = null;

    /**
     * Only the context of the first call is used; contexts passed on later calls are ignored.
     */
    public static synchronized ResourceIds getInstance(Context context){
        if (INSTANCE == null){
            INSTANCE = new ResourceIds(context);
        }
        return INSTANCE;
    }

    private Context context;
    private Class drawableClass = null;
    private Class layoutClass = null;
    private Class idClass = null;
    private Class animClass = null;
    private Class styleClass = null;
    private Class stringClass = null;
    private Class arrayClass = null;


    /**
     * Each R class is loaded in its own try, so a missing one leaves only its own field null.
     * Lookups of that resource type then throw instead of returning -1.
     */
    private ResourceIds(Context context) {
        // keep only the application context
        this.context = context.getApplicationContext();
        try {
            drawableClass = Class.forName(this.context.getPackageName() + ".R$drawable");
        } catch (ClassNotFoundException e) {
            Log2.logException(TAG, e);
        }
        try {
            layoutClass = Class.forName(this.context.getPackageName() + ".R$layout");
        } catch (ClassNotFoundException e) {
            Log2.logException(TAG, e);
        }
        try {
            idClass = Class.forName(this.context.getPackageName() + ".R$id");
        } catch (ClassNotFoundException e) {
            Log2.logException(TAG, e);
        }
        try {
            animClass = Class.forName(this.context.getPackageName() + ".R$anim");
        } catch (ClassNotFoundException e) {
            Log2.logException(TAG, e);
        }
        try {
            styleClass = Class.forName(this.context.getPackageName() + ".R$style");
        } catch (ClassNotFoundException e) {
            Log2.logException(TAG, e);
        }
        try {
            stringClass = Class.forName(this.context.getPackageName() + ".R$string");
        } catch (ClassNotFoundException e) {
            Log2.logException(TAG, e);
        }
        try {
            arrayClass = Class.forName(this.context.getPackageName() + ".R$array");
        } catch (ClassNotFoundException e) {
            Log2.logException(TAG, e);
        }
    }


    /**
     * Get the Drawable resource id according to the resourceName provided.
     * @param resourceName Drawable resource name
     * @return Drawable resource id, or -1 if resource id not found
     */
    public int getDrawableId(String resourceName) {
        return lookupResourceId(drawableClass, resourceName);
    }

    /**
     * Get the Layout resource id according to the resourceName provided.
     * @param resourceName Layout resource name
     * @return Layout resource id, or -1 if resource id not found
     */
    public int getLayoutId(String resourceName) {
        return lookupResourceId(layoutClass, resourceName);
    }

    /**
     * Get the View resource id according to the resourceName provided.
     * @param resourceName View resource name
     * @return View resource id, or -1 if resource id not found
     */
    public int getViewId(String resourceName) {
        return lookupResourceId(idClass, resourceName);
    }

    /**
     * Get the Anim resource id according to the resourceName provided.
     * @param resourceName Anim resource name
     * @return Anim resource id, or -1 if resource id not found
     */
    public int getAnimId(String resourceName) {
        return lookupResourceId(animClass, resourceName);
    }

    /**
     * Get the Style resource id according to the resourceName provided.
     * @param resourceName Style resource name
     * @return Style resource id, or -1 if resource id not found
     */
    public int getStyleId(String resourceName) {
        return lookupResourceId(styleClass, resourceName);
    }

    /**
     * Get the String resource id according to the resourceName provided.
     * @param resourceName String resource name
     * @return String resource id, or -1 if resource id not found
     */
    public int getStringId(String resourceName) {
        return lookupResourceId(stringClass, resourceName);
    }

    /**
     * Get the String array resource id according to the resourceName provided.
     * @param resourceName String array resource name
     * @return String array resource id, or -1 if resource id not found
     */
    public int getArrayId(String resourceName) {
        return lookupResourceId(arrayClass, resourceName);
    }

    private int lookupResourceId(Class resClass, String resourceName) {
        // Throws rather than returning -1, so a missing R class is told apart from a missing
        // resource name.
        if (resClass == null) {
            throw new IllegalArgumentException("ResClass is not initialized. Please make sure you have added neccessary resources."
                    + " Also make sure you have " + context.getPackageName() + ".R$* configured in obfuscation. field="
                    + resourceName);
        }
        try {
            Field field = resClass.getField(resourceName);
            // For a static field the argument to getInt is ignored.
            return field.getInt(resourceName);
        } catch (Exception e) {
            Log2.logException(TAG, e);
        }
        return -1;
    }
}
