/*
 * Adds nothing to FileProvider; all of its behavior, such as building content URIs for files,
 * comes from the androidx base class.
 */
package com.ixtavan.ei.wxapi;

import androidx.core.content.FileProvider;

public class WXFileProvider extends FileProvider {

}
