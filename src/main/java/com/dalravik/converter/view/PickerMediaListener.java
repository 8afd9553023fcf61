package com.dalravik.converter.view;

import com.dalravik.converter.entity.MediaModel;

import java.util.ArrayList;

/** Receives the media the user picked in PickerMediaActivity. */
public interface PickerMediaListener {

    void onPicker(ArrayList<MediaModel> list);
}
