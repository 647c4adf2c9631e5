// Stand-in for the Baidu map SDK's CoordType: the coordinate system positions are given in.
package com.baidu.mapapi;

public enum CoordType {
    /** China's national survey system (the one the app uses) */
    GCJ02
}
