/*
 * Plain carrier with public fields for an int type, a source and a target Class, and a Bundle of
 * extras.
 */
package com.pelmetor.app.dgw.model;

import android.os.Bundle;

public class EventModel {

    public int type;
    public Class fromClass;
    public Class toClass;
    public Bundle bundle;

}
