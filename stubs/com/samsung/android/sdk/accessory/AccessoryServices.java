// Part of the stand-in for the Samsung Accessory SDK (not served): reads the app's accessory services
// file, named by the manifest meta-data "AccessoryServicesLocation" (e.g. /res/xml/accessoryservices.xml),
// for its service profiles: id, serviceImpl and the ids of their service channels.
package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;

final class AccessoryServices {
    static final String LOCATION = "AccessoryServicesLocation";

    static final class Profile {
        final String id;
        final String serviceImpl;
        int[] channelIds = new int[0];

        Profile(String id, String serviceImpl) {
            this.id = id;
            this.serviceImpl = serviceImpl;
        }
    }

    private AccessoryServices() {
    }

    /** The profile whose serviceImpl is the given class, or null. */
    static Profile profileOf(Context context, String serviceImpl) {
        for (Profile profile : read(context)) {
            if (serviceImpl.equals(profile.serviceImpl)) {
                return profile;
            }
        }
        Log.w("SAAgent", "No service profile with serviceImpl " + serviceImpl);
        return null;
    }

    static List<Profile> read(Context context) {
        List<Profile> profiles = new ArrayList<>();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String location = info.metaData == null ? null : info.metaData.getString(LOCATION);
            if (location == null) {
                return profiles;
            }
            String name = location.substring(location.lastIndexOf('/') + 1).replaceFirst("\\.xml$", "");
            int id = context.getResources().getIdentifier(name, "xml", context.getPackageName());
            if (id == 0) {
                return profiles;
            }
            try (XmlResourceParser parser = context.getResources().getXml(id)) {
                Profile current = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("serviceProfile".equals(parser.getName())) {
                        current = new Profile(parser.getAttributeValue(null, "id"),
                                parser.getAttributeValue(null, "serviceImpl"));
                        profiles.add(current);
                    } else if ("serviceChannel".equals(parser.getName()) && current != null) {
                        int[] ids = java.util.Arrays.copyOf(current.channelIds, current.channelIds.length + 1);
                        ids[ids.length - 1] = Integer.decode(parser.getAttributeValue(null, "id"));
                        current.channelIds = ids;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("SAAgent", "Cannot read the accessory services file", e);
        }
        return profiles;
    }
}
