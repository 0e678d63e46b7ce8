package web.messaging;

import validation.ValidationRules;

public abstract class StringValidator {

    public static boolean isValid(String value) {
        return ValidationRules.isValid(value);
    }
}
