// Stand-in for com.google.firebase.database.IgnoreExtraProperties (Firebase Realtime Database is not served):
// marks a model class whose unknown stored properties are skipped when it is read back.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
