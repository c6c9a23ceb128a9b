/*
 * Chooses and decodes a home-screen background bitmap for the current device type from a list of
 * image ids. The list is cached in the singleton, saved to a private file and refreshed from a
 * remote service. getRandomImage loads the list (from the file, or a one-item default), picks an
 * id and falls back to the first usable one. getImage then decodes either a bundled drawable named
 * by the "bg" prefix plus the id, or a Base64 string saved in a private file with that same name.
 * getListOfBackground fetches and stores the id list and calls downloadImage for each id that is
 * neither bundled nor already on disk. Those downloads save asynchronously, so an id can be listed
 * before its file exists.
 */
package com.lorvotra.careers.singleton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.utils.GdfLog;
import com.lorvotra.careers.utils.Utils;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.OdsError;
import com.teldatec.ods.OdsListener;
import com.teldatec.ods.OdsManager;
import com.teldatec.ods.OdsRequest;
import com.teldatec.ods.OdsResponse;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BGManager {
    private static BGManager _instance = null;
    /**
     * Ids "1" to "4" are the bundled phone backgrounds and "5" to "8" the tablet ones.
     * isInAppImage checks only the set for the current device type, so a tablet id on a phone
     * counts as a file to download.
     */
    private final String SMARTPHONE_BG_1 = "1";
    private final String SMARTPHONE_BG_2 = "2";
    private final String SMARTPHONE_BG_3 = "3";
    private final String SMARTPHONE_BG_4 = "4";
    private final String TABLET_BG_1 = "5";
    private final String TABLET_BG_2 = "6";
    private final String TABLET_BG_3 = "7";
    private final String TABLET_BG_4 = "8";

    private static final String IMAGE_PREFIXE = "bg";
    private static final String IMAGE_FILE_NAME = "image_file_name";
    /**
     * Cached id list, null until first loaded. It is replaced by saveAllImages, getAllImage,
     * getDefaultImage and the list callback.
     */
    private List<String> imagesList;
    /**
     * Position in imagesList set by getRandomImage and read by getImage, so getImage shows
     * whatever the last selection chose.
     */
    private int index = 0;
    /**
     * Set just before the list request is sent and cleared in both callbacks, so a second call
     * made while a request is pending does nothing.
     */
    private boolean isDownloadingList;

    public static BGManager getInstance() {
        if (_instance == null) {
            _instance = new BGManager();
        }
        return _instance;
    }

    public Bitmap getRandomImage(Context context) {
        if (imagesList == null) {
            imagesList = getAllImage(context);
        }
        // An empty list, for example from a server reply with no ids, is swapped for the one-item
        // default so the random pick below always has a slot.
        if(imagesList.size()==0) imagesList = getDefaultImage(context);
        // Math.random() is in [0,1), so the product is in [0,size). For example, size 3 and 0.99
        // give 2.97, which truncates to 2. The next line clamps to the last slot in case the
        // product ever reaches size.
        index = (int)(Math.random() * imagesList.size());
        if (index == imagesList.size()) index = imagesList.size()-1;

        // If the chosen id is neither bundled nor downloaded, the list is scanned from the start
        // for the first usable id. For example, on a phone with ["12","3","15"] and "12" not yet
        // downloaded, the scan stops at "3" (index 1). If nothing is usable, index falls back to 0
        // and getImage uses the packaged fallback drawable.
        if (!isInAppImage(context, imagesList.get(index)) && !Utils.fileExists(context, IMAGE_PREFIXE + imagesList.get(index))) {
            index = 0;
            while (index < imagesList.size() && !isInAppImage(context, imagesList.get(index)) && !Utils.fileExists(context, IMAGE_PREFIXE + imagesList.get(index))) {
                index++;
            }
            if (index >= imagesList.size()) {
                index = 0;
            }
        }
        return getImage(context);
    }

    /**
     * Reads imagesList without a null check, so it needs a prior call that has loaded the list,
     * such as getRandomImage.
     */
    public Bitmap getImage(Context context) {
        Bitmap bitmap = null;
        if (isInAppImage(context, imagesList.get(index))) {
            bitmap = getInAppImage(context, IMAGE_PREFIXE + imagesList.get(index));
        } else if (Utils.fileExists(context, IMAGE_PREFIXE + imagesList.get(index))) {
            bitmap = loadImage(context, imagesList.get(index));
        }

        // A null bitmap comes from a failed reflection lookup, an unreadable or undecodable file,
        // or an id with no file at all. Each of these cases shows home_bg on tablets and bg1 on
        // phones.
        if (bitmap == null) {
            if (MainActivity.isTabletDevice(context)) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.home_bg);
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg1);
            }
        }
        return bitmap;
    }

    private boolean isInAppImage(Context context, String id) {
        if (MainActivity.isTabletDevice(context)) {
            return (id.equals(TABLET_BG_1) || id.equals(TABLET_BG_2) || id.equals(TABLET_BG_3) || id.equals(TABLET_BG_4));
        } else {
            return (id.equals(SMARTPHONE_BG_1) || id.equals(SMARTPHONE_BG_2) || id.equals(SMARTPHONE_BG_3) || id.equals(SMARTPHONE_BG_4));
        }
    }

    /**
     * Looks up a public static int field of R.drawable by name, such as "bg3". Any exception is
     * logged and leaves backgroundId at -1, so the method returns null instead of throwing.
     */
    private Bitmap getInAppImage(Context context, String id) {
        Bitmap bitmap = null;
        int backgroundId = -1;

        try {
            Field field = R.drawable.class.getField(id);
            backgroundId = field.getInt(null);
        } catch (Exception e) {
            GdfLog.e("Failure to get drawable id. " + e.getMessage());
        }

        if (backgroundId != -1)
            bitmap = BitmapFactory.decodeResource(context.getResources(), backgroundId);
        return bitmap;
    }

    /**
     * Writes the whole list with Java serialization, replacing the file. A null list writes
     * nothing and returns false.
     */
    public boolean saveAllImages(Context context, List<String> images) {
        boolean success = false;
        if (images != null) {
            ObjectOutputStream os = null;
            try {
                FileOutputStream fos = context.openFileOutput(IMAGE_FILE_NAME, Context.MODE_PRIVATE);
                os = new ObjectOutputStream(fos);
                os.writeObject(images);
                os.flush();
                success = true;
            } catch (Exception ex) {
                GdfLog.e("[BGManager] ERROR lors de l'enregistrement dans le fichier [" + IMAGE_FILE_NAME + "]. erreur=[" + ex.toString() + "]");
            } finally {
                // Runs in finally, so the in-memory cache takes the new list even when writing the
                // file failed.
                imagesList = images;
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return success;
    }

    /**
     * Returns the cached list if present. Otherwise it reads the file, using the default for a
     * null or empty result. A missing file (for example on first run) or any other read error is
     * logged and also yields the default, which getDefaultImage stores in imagesList.
     */
    public List<String> getAllImage(Context context) {
        if (imagesList != null) return imagesList;

        ObjectInputStream is = null;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(IMAGE_FILE_NAME);
            is = new ObjectInputStream(fis);
            imagesList = (List<String>) is.readObject();
            if(imagesList==null || imagesList.isEmpty()) imagesList =  getDefaultImage(context);
            return imagesList;
        } catch (Exception ex) {
            GdfLog.w("[BGManager] ERROR lors de la lecture dans le fichier [" + IMAGE_FILE_NAME + "]. erreur=[" + ex.toString() + "]");
        } finally {
            // Closing the ObjectInputStream also closes the file stream beneath it. fis is closed
            // directly only when the ObjectInputStream constructor failed, for example on an empty
            // or corrupt file.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return getDefaultImage(context);
    }

    /**
     * Has a side effect: it replaces imagesList with a fresh one-item list as well as returning
     * it.
     */
    private List<String> getDefaultImage(Context context) {
        imagesList = new ArrayList<>();
        if (MainActivity.isTabletDevice(context)) {
            imagesList.add(TABLET_BG_1);
        } else {
            imagesList.add(SMARTPHONE_BG_1);
        }
        return imagesList;
    }

    /**
     * Stores the Base64 text the server sent as a serialized String in a file named "bg" plus the
     * id. loadImage reverses this by reading the String, Base64-decoding it and decoding the bytes
     * as a bitmap. A null image writes nothing and returns false.
     */
    private boolean saveImage(Context context, String id, String image) {
        boolean success = false;
        if (image != null) {
            ObjectOutputStream os = null;
            try {
                FileOutputStream fos = context.openFileOutput(IMAGE_PREFIXE + id, Context.MODE_PRIVATE);
                os = new ObjectOutputStream(fos);
                os.writeObject(image);
                os.flush();
                success = true;
            } catch (Exception ex) {
                GdfLog.e("[BGManager] ERROR lors de l'enregistrement dans le fichier [" + IMAGE_PREFIXE + id + "]. erreur=[" + ex.toString() + "]");
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return success;
    }

    private Bitmap loadImage(Context context, String id) {
        Bitmap bitmap = null;
        ObjectInputStream is = null;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(IMAGE_PREFIXE + id);
            is = new ObjectInputStream(fis);
            String image = (String) is.readObject();
            byte[] encodeByte = Base64.decode(image, Base64.DEFAULT);
            // decodeByteArray returns null for bytes it cannot decode, and getImage turns that
            // null into the fallback drawable.
            bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception ex) {
            GdfLog.w("[BGManager] ERROR lors de la lecture dans le fichier [" + IMAGE_PREFIXE + id + "]. erreur=[" + ex.toString() + "]");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    public void getListOfBackground(final Context context) {
        if (isDownloadingList) return;

        final OdsRequest request = new OdsRequest();
        request.setTarget("/gdf/getHomeBackgroundList");
        final Map<String, String> param = new HashMap<>();
        param.put("device", MainActivity.isTabletDevice(context) ? "2" : "1"); // 1 smartphone, 2 tablette
        request.setMap(param);

        OdsListener listener = new OdsListener() {

            @Override
            public void onRequestSuccess(OdsResponse response, int idService) {

                // A reply with a list replaces the cache in the server's order, starts a download
                // for each missing id, then persists the list. A null reply or list leaves the
                // cache unchanged but still clears the in-flight flag.
                if (response != null && response.getList() != null) {
                    imagesList = new ArrayList<>();
                    for (String idImage : response.getList()) {
                        imagesList.add(idImage);
                        if (!isInAppImage(context, idImage) && !Utils.fileExists(context, IMAGE_PREFIXE + idImage))
                            downloadImage(context, idImage);
                    }
                    saveAllImages(context, imagesList);
                }
                isDownloadingList = false;
            }

            @Override
            public void onRequestError(OdsError error, OdsResponse response, int idService) {
                isDownloadingList = false;
            }
        };
        isDownloadingList = true;
        OdsManager.getInstance().send(context, new OdsCall[]{new OdsCall(listener, request, 1)});
    }

    /**
     * Chooses a resolution tier from the width reported by Utils.getWidth. Tablets get XHD above
     * 3000, HD from 2049 to 3000 and SD otherwise; phones get SD below 640 and HD otherwise. For
     * example, a tablet at 2560 asks for HD and a phone at 1080 asks for HD.
     */
    private void downloadImage(final Context context, final String id) {
        OdsRequest request = new OdsRequest();
        request.setTarget("/gdf/getHomeImage");
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        if (MainActivity.isTabletDevice(context)) {
            if (Utils.getWidth(context) > 3000) {
                param.put("definition", "XHD");
            } else if (Utils.getWidth(context) <= 3000 && Utils.getWidth(context) > 2048) {
                param.put("definition", "HD");
            } else {
                param.put("definition", "SD");
            }
        } else {
            if (Utils.getWidth(context) < 640) {
                param.put("definition", "SD");
            } else {
                param.put("definition", "HD");
            }
        }
        request.setMap(param);

        OdsListener listener = new OdsListener() {

            @Override
            public void onRequestSuccess(OdsResponse response, int idService) {
                // Only non-null data is saved, and errors are ignored. An id that failed stays
                // without a file, so getRandomImage skips it and the next list refresh requests it
                // again.
                if (response != null && response.getData() != null)
                    saveImage(context, id, (String) response.getData());
            }

            @Override
            public void onRequestError(OdsError error, OdsResponse response, int idService) {

            }
        };

        OdsManager.getInstance().send(context, new OdsCall[]{new OdsCall(listener, request, 1)});
    }

}
