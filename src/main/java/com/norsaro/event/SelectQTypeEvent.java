/*
 * Carries a chosen QuestionType as given; a null model is stored unchanged.
 */
package com.norsaro.event;

import com.norsaro.model.QuestionType;

public class SelectQTypeEvent {

    private QuestionType model;

    public SelectQTypeEvent(QuestionType model) {
        this.model = model;
    }

    public QuestionType getModel() {
        return model;
    }

    public void setModel(QuestionType model) {
        this.model = model;
    }
}
