/*
 * Keeps a checklist of ItemCheckList entries in a singleton, saved to a private file with Java
 * serialization. When no saved list can be read, it is seeded from the gdf_check string-array
 * resource. getCheckList rereads the file on every call and caches the result. saveCheckList
 * overwrites the file with the caller's list but leaves the cached field alone; the next
 * getCheckList picks the new list up from disk.
 */
package com.lorvotra.careers.singleton;

import android.content.Context;

import com.lorvotra.careers.R;
import com.lorvotra.careers.bean.ItemCheckList;
import com.lorvotra.careers.utils.GdfLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ChecklistManager {
    private static ChecklistManager _instance = null;

    private static final String CHECK_FILE_NAME = "check_file_name";
    private List<ItemCheckList> checkList;

    public static ChecklistManager getInstance() {
        if (_instance == null) {
            _instance = new ChecklistManager();
        }
        return _instance;
    }

    /**
     * Rereads the file on each call instead of trusting the cache. On a read failure it returns
     * the list cached by an earlier call if there is one, otherwise a freshly built default. A
     * default is not written to the file until saveCheckList is called.
     */
    public List<ItemCheckList> getCheckList(Context context) {
        ObjectInputStream is = null;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(CHECK_FILE_NAME);
            is = new ObjectInputStream(fis);
            checkList = (List<ItemCheckList>) is.readObject();
            if(checkList == null) checkList = getDefaultCheckList(context);
            return checkList;
        } catch (Exception ex) {
            GdfLog.w("[ChecklistManager] ERROR lors de la lecture dans le fichier [" + CHECK_FILE_NAME + "]. erreur=[" + ex.toString() + "]");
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
        if(checkList== null)checkList = getDefaultCheckList(context);
        return checkList;
    }

    /**
     * Builds one item per resource string and sets only its libelle, in resource order.
     */
    private List<ItemCheckList> getDefaultCheckList(Context context) {
        String [] listArray = context.getResources().getStringArray(R.array.gdf_check);
        List<ItemCheckList> list = new ArrayList<>();
        for(String libelle : listArray ) {
            ItemCheckList item = new ItemCheckList();
            item.setLibelle(libelle);
            list.add(item);
        }
        return list;
    }

    /**
     * Replaces the whole file with the given list. A null list writes nothing and returns false.
     */
    public boolean saveCheckList(Context context, List<ItemCheckList> checkList) {
        boolean success = false;
        if (checkList != null) {
            ObjectOutputStream os = null;
            try {
                FileOutputStream fos = context.openFileOutput(CHECK_FILE_NAME, Context.MODE_PRIVATE);
                os = new ObjectOutputStream(fos);
                os.writeObject(checkList);
                os.flush();
                success = true;
            } catch (Exception ex) {
                GdfLog.e("[ChecklistManager] ERROR lors de l'enregistrement dans le fichier [" + CHECK_FILE_NAME + "]. erreur=[" + ex.toString() + "]");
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
}
