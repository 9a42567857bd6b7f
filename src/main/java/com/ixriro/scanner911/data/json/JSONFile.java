/*
 * Base for readers that parse their construction-time file into a value of type E.
 */
package com.ixriro.scanner911.data.json;

import java.io.File;

public abstract class JSONFile<E> {

    protected File file;

    protected JSONFile(File file) {
        this.file = file;
    }

    abstract public E readJSON();

}
