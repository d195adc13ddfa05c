/*
 * Holds the UI metadata of one entity type: its name, description, field modifier class, layout
 * name or layout class, and the property descriptions used to render it as text. getUiName and
 * getDescription treat the stored strings as message keys and resolve them through a Spring
 * MessageSourceAccessor, unless noi18n is set or no accessor was given. The other getters return
 * their fields as stored. The constructor sets every field except noi18n, which starts false.
 */
package org.valdezo.reincrud.framework.impl;

import com.vaadin.ui.DefaultFieldFactory;
import com.vaadin.ui.Layout;

import org.valdezo.reincrud.framework.IEntityDescription;
import org.valdezo.reincrud.framework.IFieldModifier;
import org.valdezo.reincrud.framework.IPropertyDescription;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;

/**
 * Implementation for an {@link IEntityDescription}.
 */
public class EntityDescription implements IEntityDescription {
    
    /**
     * When null, names and descriptions are returned as the raw stored strings.
     */
    protected MessageSourceAccessor messageSourceAccessor;
    protected Class<?> type;
    /**
     * A message key unless noi18n is true, in which case it is the displayed name itself.
     */
    protected String uiName;
    protected String description;
    /**
     * True makes both localized getters return the stored strings unchanged.
     */
    protected boolean noi18n = false;
    protected Class<? extends IFieldModifier> fieldModifier;
    /**
     * EntityEditorPresenter uses this layout name only when custom widgets are enabled, and
     * otherwise falls back to layoutClass.
     */
    protected String layout;
    protected Class<? extends Layout> layoutClass;
    /**
     * Property descriptions used to build the entity's text form; the array reference is kept as
     * passed.
     */
    protected IPropertyDescription[] toString;

    public EntityDescription(
            final Class<?> type,
            final String uiName,
            final String description,
            final Class<? extends IFieldModifier> fieldModifier,
            final String layout,
            final IPropertyDescription[] toString,
            final Class<? extends Layout> layoutClass,
            final MessageSourceAccessor messageSourceAccessor) {
        this.type = type;
        this.messageSourceAccessor = messageSourceAccessor;
        this.uiName = uiName;
        this.description = description;
        this.fieldModifier = fieldModifier;
        this.layout = layout;
        this.layoutClass = layoutClass;
        this.toString = toString;
    }

    /**
     * @param uiName 
     * The ui name to set
     */
    public void setUiName(final String uiName) {
        this.uiName = uiName;
    }

    /*
     * (non-Javadoc)
     * @see org.valdezo.reincrud.framework.IEntityDescription#getUiName()
     */
    @Override
    public String getUiName() {
        // All three conditions are needed for a lookup; otherwise the stored value, which may be
        // null, is returned.
        if (uiName != null && !noi18n && messageSourceAccessor != null) {
            try {
                return messageSourceAccessor.getMessage(uiName);
            } catch (final NoSuchMessageException e) {
                // A missing key does not show the key; the caption is built from the entity type's
                // simple name instead.
                return DefaultFieldFactory.createCaptionByPropertyId(type
                        .getSimpleName());
            }
        }
        return uiName;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /*
     * (non-Javadoc)
     * @see org.valdezo.reincrud.framework.IEntityDescription#getDescription()
     */
    @Override
    public String getDescription() {
        // An empty description is returned as is without a lookup. Unlike getUiName, a missing key
        // is not caught here, so NoSuchMessageException reaches the caller.
        if (description != null && !description.isEmpty() && !noi18n && messageSourceAccessor != null) {
            return messageSourceAccessor.getMessage(description);
        }
        return description;
    }

    /**
     * @return the noi18n
     */
    public boolean isNoi18n() {
        return noi18n;
    }

    /**
     * @param noi18n the noi18n to set
     */
    public void setNoi18n(final boolean noi18n) {
        // Read on every getter call, so a change applies to the next lookup.
        this.noi18n = noi18n;
    }

    /**
     * @param fieldModifier the fieldModifier to set
     */
    public void setFieldModifier(final Class<? extends IFieldModifier> fieldModifier) {
        this.fieldModifier = fieldModifier;
    }

    /* (non-Javadoc)
     * @see org.valdezo.reincrud.framework.IEntityDescription#getFieldModifier()
     */
    @Override
    public Class<? extends IFieldModifier> getFieldModifier() {
        return fieldModifier;
    }

    /**
     * @param layout the layout to set
     */
    public void setLayout(final String layout) {
        this.layout = layout;
    }

    /* (non-Javadoc)
     * @see org.valdezo.reincrud.framework.IEntityDescription#getLayout()
     */
    @Override
    public String getLayout() {
        return layout;
    }

    /**
     * @param layoutClass the layoutClass to set
     */
    public void setLayoutClass(final Class<? extends Layout> layoutClass) {
        this.layoutClass = layoutClass;
    }

    /* (non-Javadoc)
     * @see org.valdezo.reincrud.framework.IEntityDescription#getLayoutClass()
     */
    @Override
    public Class<? extends Layout> getLayoutClass() {
        return layoutClass;
    }

    /**
     * @param toString the toString to set
     */
    public void setToString(final IPropertyDescription[] toString) {
        this.toString = toString;
    }

    /* (non-Javadoc)
     * @see org.valdezo.reincrud.framework.IEntityDescription#getToString()
     */
    @Override
    public IPropertyDescription[] getToString() {
        return toString;
    }

}
