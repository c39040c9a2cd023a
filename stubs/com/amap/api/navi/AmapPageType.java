// Stand-in for AMap navigation (see AmapNaviPage).
package com.amap.api.navi;

public enum AmapPageType {
    /**
     * Only NAVI here; AMap's enum also has ROUTE.
     */
    NAVI
}
