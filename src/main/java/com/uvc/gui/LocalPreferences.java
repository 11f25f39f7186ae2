package com.uvc.gui;

import com.uvc.services.UserProperties;

/** The per-machine preference store of the folder tree (tree state, selection). */
public class LocalPreferences extends UserProperties {
}
