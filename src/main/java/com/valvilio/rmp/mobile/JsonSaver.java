/*
 * Persists cached ad entities as JSON files in an "ads" folder under the app cache directory, one
 * file per AdType and ad unit id, named after the enum constant and the encoded id. The shared
 * Gson instance uses custom deserializers for entities and assets plus lenient parsing, so files
 * written by saveEntity read back through getEntityOfType.
 */
package com.valvilio.rmp.mobile;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valvilio.rmp.mobile.openrtb.nativead.Asset;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class JsonSaver implements Saver {
    /**
     * Created once in the static block and shared by all instances.
     */
    static Gson gson;

    static {
        gson = new GsonBuilder()
                .registerTypeAdapter(RsspResultKeeper.Entity.class, new AdUnitDeserializer())
                .registerTypeAdapter(Asset.class, new AssetDeserializer())
                .setLenient()
                .create();
    }

    private final Context context;

    public JsonSaver(Context context) {
        this.context = context;
    }

    /**
     * Creates the folder on first use; mkdir makes only the "ads" level under the cache directory.
     */
    private File getAdsDirectory() {
        File adsDir = new File(context.getCacheDir(), "ads");

        if (!adsDir.exists()) {
            boolean created = adsDir.mkdir();
            Log.i("MED_JsonSaver", "saveEntity(); file created = " + created);
        }

        return adsDir;
    }

    /**
     * Names the file of one ad unit's entity of a type, e.g. "BANNER-banner-1".
     */
    private static String getFileName(AdType type, String adUnitId) {
        return type.name() + "-" + Uri.encode(adUnitId);
    }

    @Override
    public void saveEntity(RsspResultKeeper.Entity<AdUnit> entity, String adUnitId) {
        try {
            File adsDir = getAdsDirectory();
            File cachedAdFile = new File(adsDir, getFileName(entity.adType, adUnitId));

            // createNewFile returns false for an existing file. That is harmless because the
            // writer below opens with append false and truncates it.
            boolean created = cachedAdFile.createNewFile();

            LogUtil.d("MED_JsonSaver", "saveEntity(); file created = " + created + ", entity = " + entity);
            String entityJson = gson.toJson(entity);
            try (FileWriter writer = new FileWriter(cachedAdFile, false)) {
                writer.write(entityJson);
            }
        } catch (IOException e) {
            // An IOException reaches callers unchanged even though the method declares none.
            throw sneakyThrow(e);
        }
    }

    @Override
    public RsspResultKeeper.Entity<AdUnit> getEntityOfType(AdType type, String adUnitId) {
        try {
            File adsDir = getAdsDirectory();
            File cachedAdFile = new File(adsDir, getFileName(type, adUnitId));
            if (!cachedAdFile.exists()) {
                LogUtil.d("MED_JsonSaver", "getEntityOfType(); no cache for " + type.name() + "-" + adUnitId);

                return null;
            } else {
                RsspResultKeeper.Entity<AdUnit> entity;
                try (FileReader reader = new FileReader(cachedAdFile)) {
                    // The buffer is sized by byte length, which is at least the character count.
                    // Unused slots stay '\0', and trim below strips them along with whitespace
                    // because it removes every char up to U+0020.
                    char[] jsonChars = new char[(int) cachedAdFile.length()];
                    reader.read(jsonChars);
                    String entityJson = new String(jsonChars);
                    // The raw Entity class is passed, so the AdUnitDeserializer registered in the
                    // static block handles decoding.
                    entity = gson.fromJson(entityJson.trim(), RsspResultKeeper.Entity.class);
                    LogUtil.d("MED_JsonSaver", "getEntityOfType(); \n entity = " + entity + ";  adUnitId = " + adUnitId);
                }

                return entity;
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void removeEntityOfType(AdType type, String adUnitId) {
        File adsDir = getAdsDirectory();
        File cachedAdFile = new File(adsDir, getFileName(type, adUnitId));
        if (!cachedAdFile.exists()) {
            Log.d("MED_JsonSaver", "removeEntityOfType(); no cache for " + type.name() + "-" + adUnitId);
        } else {
            boolean deleted = cachedAdFile.delete();
            Log.d("MED_JsonSaver", "removeEntityOfType(); file.delete() = " + deleted + "-" + adUnitId);
        }
    }

    @Override
    public void clear() {
        File adsDir = getAdsDirectory();
        // File.delete removes a directory only when it is empty, so the cached files go first.
        File[] cachedAdFiles = adsDir.listFiles();
        if (cachedAdFiles != null) {
            for (File cachedAdFile : cachedAdFiles) {
                cachedAdFile.delete();
            }
        }
        boolean deleted = adsDir.delete();
        Log.d("MED_JsonSaver", "clear(); file deleted = " + deleted);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the checked exception escapes
        // without a throws clause. The declared return type lets callers write throw
        // sneakyThrow(e), though it never actually returns.
        throw (T) thrown;
    }
}
