package com.milerio.module.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milerio.module.entity.LabelTypeEntity;

import java.util.List;

public class LabelTypeUtils {
    /**
     * labelType is the JSON list of labels JS sends; answers the one for that status, null when
     * there is none or the JSON is empty or bad.
     */
    public static LabelTypeEntity getLabelTypeEntity(Context context, String labelType, int status) {
        if (TextUtils.isEmpty(labelType)) return null;
        try {
            List<LabelTypeEntity> labels = new Gson().fromJson(labelType, new TypeToken<List<LabelTypeEntity>>() {
            }.getType());
            if (labels == null) return null;
            for (LabelTypeEntity label : labels) {
                if (label != null && label.getStatus() == status) return label;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
