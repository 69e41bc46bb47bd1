/*
 * An empty FileProvider subclass that behaves as androidx FileProvider under its own class name.
 */
package com.lorvevia.ergedd;

import androidx.core.content.FileProvider;

public class CherryFileProvider extends FileProvider {
}
