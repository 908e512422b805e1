package com.britelio.network;

/**
 * The app's network helper; the publishing screen keeps one.
 */
public class NetworkSEM {
}
