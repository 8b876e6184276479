/*
 * Stand-in for SmartRefreshLayout's RefreshLayout (the library is not served here as a jar): the layout handed to listeners.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * Declares no methods, unlike the library's RefreshLayout, which has finishRefresh and others.
 */
public interface RefreshLayout {
}
