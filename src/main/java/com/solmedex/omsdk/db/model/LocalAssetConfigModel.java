/*
 * Read from JSON by Gson: keys named by SerializedName map to the marked fields, and the rest,
 * such as version, id, name, type, local_path and size, map by the field name itself. There are no
 * setters, so every value comes from parsing.
 */
package com.solmedex.omsdk.db.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The local.config that ships in assets.zip: its version, the bundled materials, and the changes
 * (change_type 0 = delete) since the previous version.
 */
public class LocalAssetConfigModel {
    private String version;
    @SerializedName("local_material")
    private List<LocalMaterialBean> localMaterial;
    @SerializedName("change_info")
    private List<ChangeInfoBean> changeInfo;

    public String getVersion() {
        return version;
    }

    public List<LocalMaterialBean> getLocalMaterial() {
        return localMaterial;
    }

    public List<ChangeInfoBean> getChangeInfo() {
        return changeInfo;
    }

    public static class LocalMaterialBean {
        private String id;
        private String name;
        private String type;
        /** Relative to the material folder, starting with "/". */
        private String local_path;
        /**
         * Parsed as an int; a value outside the int range fails the parse.
         */
        private int size;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getLocal_path() {
            return local_path;
        }

        public int getSize() {
            return size;
        }
    }

    public static class ChangeInfoBean {
        private String id;
        @SerializedName("change_type")
        private int changeType;

        public String getId() {
            return id;
        }

        public int getChangeType() {
            return changeType;
        }
    }
}
