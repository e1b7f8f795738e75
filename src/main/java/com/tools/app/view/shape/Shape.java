/*
 * Empty marker annotation, kept at runtime so reflection can read it.
 */
package com.tools.app.view.shape;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@interface Shape {
}
