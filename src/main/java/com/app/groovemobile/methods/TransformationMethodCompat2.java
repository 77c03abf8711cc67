/*
 * Adds a setting for whether transformations may change the text length.
 */
package com.app.groovemobile.methods;

public interface TransformationMethodCompat2 extends TransformationMethodCompat {

    void setLengthChangesAllowed(boolean allowLengthChanges);

}
