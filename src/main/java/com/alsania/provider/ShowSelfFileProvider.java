/*
 * Uses FileProvider's behaviour unchanged under this class name.
 */
package com.alsania.provider;

import androidx.core.content.FileProvider;

public class ShowSelfFileProvider extends FileProvider {

    public ShowSelfFileProvider() {
        super();
    }
}
