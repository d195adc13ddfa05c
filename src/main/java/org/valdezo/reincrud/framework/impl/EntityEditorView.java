/*
 * Builds the editor UI: a vertical layout holding a FieldCachingForm that fills it, with a save
 * button in the form footer. The getters hand these parts to the presenter, which binds data and
 * wires the button.
 */
package org.valdezo.reincrud.framework.impl;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Form;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import org.valdezo.reincrud.framework.IEntityEditorView;

/**
 * Implementation of {@link IEntityEditorView}
 */
public class EntityEditorView implements IEntityEditorView {

    VerticalLayout layout;
    Form form;
    Button saveButton;

    public EntityEditorView() {
        layout = new VerticalLayout();
        form = new FieldCachingForm();
        form.setSizeFull();
        form.getLayout().setMargin(true);
        form.setImmediate(true);
        // Buffers field edits until form.commit(), which the presenter's commit calls before
        // merging the entity.
        form.setWriteThrough(false);
        layout.addComponent(form);
        // Gives the form all of the layout's spare space.
        layout.setExpandRatio(form, 1);

        final HorizontalLayout buttonBar = new HorizontalLayout();
        saveButton = new Button(Messages.getString("EntityEditorView.save"));
        // Stays hidden until the presenter sets a non-null data source.
        saveButton.setVisible(false);
        buttonBar.addComponent(saveButton);
        buttonBar.setHeight("25px");
        form.getFooter().addComponent(buttonBar);
    }

    @Override
    public Component getComponent() {
        return layout;
    }

    @Override
    public Form getForm() {
        return form;
    }

    @Override
    public Button getSaveButton() {
        return saveButton;
    }

}
