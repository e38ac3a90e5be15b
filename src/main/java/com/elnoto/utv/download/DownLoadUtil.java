/*
 * An empty class with no fields or methods.
 */
package com.elnoto.utv.download;

public class DownLoadUtil {
}
