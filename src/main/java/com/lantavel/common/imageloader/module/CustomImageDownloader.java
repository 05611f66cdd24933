package com.lantavel.common.imageloader.module;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.InputStream;

public class CustomImageDownloader extends BaseImageDownloader
{
    public CustomImageDownloader(Context context)
    {
        super(context);
    }

    @Override
    protected InputStream getStreamFromDrawable(String imageUri, Object extra)
    {
        String drawableName = ImageDownloader.Scheme.DRAWABLE.crop(imageUri);
        if (drawableName == null)
        {
            return super.getStreamFromDrawable(imageUri, extra);
        }
        
        // format: "<package>+<resource id>"
        int separatorIndex = drawableName.indexOf('+');
        if (separatorIndex > -1)
        {
            try
            {
                // For "pkg+123", the package is "pkg" and the id string is "123", which parseInt
                // turns into resource id 123.
                String packageName = drawableName.substring(0, separatorIndex);
                String idStr = drawableName.substring(separatorIndex + 1, drawableName.length());
                
                // An unknown package throws from getResourcesForApplication, and a non-numeric id
                // throws from parseInt; the catch below routes both to the default loader.
                PackageManager pm = context.getPackageManager();
                Resources resources = pm.getResourcesForApplication(packageName);
                int resID = Integer.parseInt(idStr);
                return resources.openRawResource(resID);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return super.getStreamFromDrawable(imageUri, extra);
            }
        }
        
        return super.getStreamFromDrawable(imageUri, extra);
    }
}
