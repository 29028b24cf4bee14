/*
 * Read-only form definition: questions, types, and a two-dimensional defined_answers array whose
 * rows may differ in length.
 */
package com.brilevia.caoqing.models;

public class RegistrationForm {

    private String[] questions;
    private String[][] defined_answers;
    private String[] types;

    public String[] getQuestions() {
        return questions;
    }

    public String[][] getDefined_answers() {
        return defined_answers;
    }

    public String[] getTypes() {
        return types;
    }
}
