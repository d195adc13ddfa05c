package org.valdezo.reincrud.framework.impl;

import com.vaadin.ui.DefaultFieldFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import org.valdezo.reincrud.annotations.UiToString;
import org.valdezo.reincrud.framework.IPropertyDescription;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;

/**
 * This class contains a description of the property represented by this class.
 * <p>
 * It defaults to hidden in lists, visible in form and in searchform, not association, not collection, not required.
 * You can use the {@link UiToString} annotation to customize the visual rendition of the class when it is used as an
 * association in tables.
 * </p>
 */
public class PropertyDescription implements Cloneable, IPropertyDescription {

    /**
     * When this is null, translation is disabled and keys are returned unchanged.
     */
    protected MessageSourceAccessor messageSourceAccessor;

    protected String name;
    protected Class<?> type;
    protected Class<?> containingClass;
    protected Field field;
    protected Annotation[] annotations;
    /**
     * Defaults to empty, and an empty description is never translated.
     */
    protected String description = "";
    protected String uiName;
    /**
     * Disables translation of both uiName and description.
     */
    protected boolean noi18n = false;
    protected boolean globallyHidden = false;
    protected boolean inEditor = true;
    protected boolean inList = false;
    protected boolean inListEditable = false;
    protected boolean inSearch = true;
    protected boolean isNullable = true;
    protected boolean isAssociation = false;
    protected boolean isCollection = false;
    protected boolean isReverseMapped = false;
    protected boolean triggersFieldModifier = false;
    protected boolean autocomplete = false;
    protected UiToString toString;
    /**
     * Defaults to 0.
     */
    protected int order;

    /**
     * @param name
     * @param type
     * @param containingClass
     * @param messageSourceAccessor The object to be used to translate keys.
     */
    public PropertyDescription(String name, Class<?> type, Class<?> containingClass, MessageSourceAccessor messageSourceAccessor) {
        this.messageSourceAccessor = messageSourceAccessor;
        setName(name);
        setType(type);
        setContainingClass(containingClass);
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Object.clone is shallow, so a clone shares the field, the annotations array, toString and
     * the accessor.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * @param type the type to set
     */
    public void setType(Class<?> type) {
        this.type = type;
    }

    @Override
    public Class<?> getType() {
        return type;
    }

    /**
     * @param containingClass the containingClass to set
     */
    public void setContainingClass(Class<?> containingClass) {
        this.containingClass = containingClass;
    }

    @Override
    public Class<?> getContainingClass() {
        return containingClass;
    }

    /**
     * @param field the field to set
     */
    public void setField(Field field) {
        this.field = field;
    }

    @Override
    public Field getField() {
        return field;
    }

    /**
     * @param annotations the annotations to set
     */
    public void setAnnotations(Annotation[] annotations) {
        this.annotations = annotations;
    }

    @Override
    public Annotation[] getAnnotations() {
        return annotations;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getDescription() {
        // The description is used as a message key. Unlike getUiName, a missing key lets
        // NoSuchMessageException escape.
        if (description != null && !description.isEmpty() && !noi18n && messageSourceAccessor != null) {
            return messageSourceAccessor.getMessage(description);
        }
        return description;
    }

    /**
     * @param uiName the uiName to set
     */
    public void setUiName(String uiName) {
        this.uiName = uiName;
    }

    @Override
    public String getUiName() {
        // If the key is missing, the caption comes from the property name, not from uiName. For
        // example, "firstName" becomes "First Name".
        if (uiName != null && !noi18n && messageSourceAccessor != null) {
            try {
                return messageSourceAccessor.getMessage(uiName);
            } catch (NoSuchMessageException e) {
            }
            return DefaultFieldFactory.createCaptionByPropertyId(name);
        }
        // With noi18n set or no accessor, uiName is returned unchanged and may be null.
        return uiName;
    }

    @Override
    public boolean isNoi18n() {
        return noi18n;
    }

    /**
     * @param noi18n the noi18n to set
     */
    public void setNoi18n(boolean noi18n) {
        this.noi18n = noi18n;
    }

    /**
     * @param globallyHidden the globallyHidden to set
     */
    public void setGloballyHidden(boolean globallyHidden) {
        this.globallyHidden = globallyHidden;
    }

    @Override
    public boolean isGloballyHidden() {
        return globallyHidden;
    }

    /**
     * @param inEditor the inEditor to set
     */
    public void setInEditor(boolean inEditor) {
        this.inEditor = inEditor;
    }

    @Override
    public boolean isInEditor() {
        return inEditor;
    }

    /**
     * @param inList the inList to set
     */
    public void setInList(boolean inList) {
        this.inList = inList;
    }

    @Override
    public boolean isInList() {
        return inList;
    }

    /**
     * @param inListEditable the inListEditable to set
     */
    public void setInListEditable(boolean inListEditable) {
        this.inListEditable = inListEditable;
    }

    @Override
    public boolean isInListEditable() {
        return inListEditable;
    }

    /**
     * @param inSearch the inSearch to set
     */
    public void setInSearch(boolean inSearch) {
        this.inSearch = inSearch;
    }

    @Override
    public boolean isInSearch() {
        return inSearch;
    }

    /**
     * @param isNullable the isNullable to set
     */
    public void setNullable(boolean isNullable) {
        this.isNullable = isNullable;
    }

    @Override
    public boolean isNullable() {
        return isNullable;
    }

    /**
     * @param isAssociation the isAssociation to set
     */
    public void setAssociation(boolean isAssociation) {
        this.isAssociation = isAssociation;
    }

    @Override
    public boolean isAssociation() {
        return isAssociation;
    }

    /**
     * @param isCollection the isCollection to set
     */
    public void setCollection(boolean isCollection) {
        this.isCollection = isCollection;
    }

    @Override
    public boolean isCollection() {
        return isCollection;
    }

    /**
     * @param isReverseMapped the isReverseMapped to set
     */
    public void setReverseMapped(boolean isReverseMapped) {
        this.isReverseMapped = isReverseMapped;
    }

    @Override
    public boolean isReverseMapped() {
        return isReverseMapped;
    }

    /**
     * @param triggersFieldModifier the triggersFieldModifier to set
     */
    public void setTriggersFieldModifier(boolean triggersFieldModifier) {
        this.triggersFieldModifier = triggersFieldModifier;
    }

    @Override
    public boolean isTriggersFieldModifier() {
        return triggersFieldModifier;
    }

    /**
     * @param isAutocomplete the autocomplete to set
     */
    public void setAutocomplete(boolean isAutocomplete) {
        autocomplete = isAutocomplete;
    }

    @Override
    public boolean isAutocomplete() {
        return autocomplete;
    }

    /**
     * @param toString the toString to set
     */
    public void setToString(UiToString toString) {
        this.toString = toString;
    }

    @Override
    public UiToString getToString() {
        return toString;
    }

    /**
     * @param order the order to set
     */
    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int getOrder() {
        return order;
    }

}
