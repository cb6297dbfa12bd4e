/*
 * Lists the permission kinds the app refers to: location, call, SMS, contacts, camera and storage.
 */
package com.mirilix.timbreplus.mobileloyalty.android.models.entity;

public enum AndroidPermission {
    LOCATION,
    CALL,
    SMS,
    READ_SMS,
    READ_CONTACTS,
    CAMERA,
    WRITE_EXTERNAL_STORAGE
}
