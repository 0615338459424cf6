// Stand-in for a Baidu place-search answer (never produced: the app starts no place search).
package com.baidu.mapapi.search.poi;

public class PoiResult {
}
