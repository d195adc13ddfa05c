package org.valdezo.reincrud.gwt.client.ui;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.vaadin.terminal.gwt.client.ApplicationConnection;
import com.vaadin.terminal.gwt.client.UIDL;
import com.vaadin.terminal.gwt.client.ui.VOverlay;
import com.vaadin.terminal.gwt.client.ui.VTextField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Client side of AutoCompleteTextField. The server listens to text changes, so VTextField sends
 * the text as the user types; the suggestions painted in reply are shown in a popup under the
 * field. A picked suggestion's value becomes the field's value, sent with its id as "selectedId".
 */
public class VAutoCompleteTextField extends VTextField {

   private final VOverlay popup = new VOverlay(true, false, true);
   private final FlowPanel menu = new FlowPanel();
   private final List<SuggestionItem> items = new ArrayList<SuggestionItem>();
   private int selected = -1;
   private boolean focused;
   /**
    * Set when a key down moved in or picked from the list: its key press and key up are no text.
    */
   private boolean keyHandled;

   public VAutoCompleteTextField() {
      // Looks like the combo box's list in the theme
      popup.setStyleName("v-filterselect-suggestpopup");
      menu.setStyleName("v-filterselect-suggestmenu");
      popup.setWidget(menu);
      popup.addAutoHidePartner(getElement());
      sinkEvents(Event.KEYEVENTS);
   }

   @Override
   public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {
      super.updateFromUIDL(uidl, client);
      menu.clear();
      items.clear();
      selected = -1;
      final UIDL suggestions = uidl.getChildByTagName("suggestions");
      if (suggestions != null) {
         for (final Iterator<Object> it = suggestions.getChildIterator(); it.hasNext();) {
            final SuggestionItem item = new SuggestionItem((UIDL) it.next());
            items.add(item);
            menu.add(item);
         }
      }
      if (items.isEmpty() || !focused || isReadOnly()) {
         popup.hide();
         return;
      }
      menu.getElement().getStyle().setPropertyPx("minWidth", getOffsetWidth());
      popup.setPopupPosition(getAbsoluteLeft(), getAbsoluteTop() + getOffsetHeight());
      popup.show();
   }

   @Override
   public void onBrowserEvent(Event event) {
      final int type = event.getTypeInt();
      if (type == Event.ONKEYDOWN) {
         keyHandled = popup.isShowing() && handleKey(event.getKeyCode());
      }
      if (keyHandled && (type & Event.KEYEVENTS) != 0) {
         event.preventDefault();
         event.stopPropagation();
         if (type == Event.ONKEYUP) {
            keyHandled = false;
         }
         return;
      }
      super.onBrowserEvent(event);
   }

   private boolean handleKey(int keyCode) {
      switch (keyCode) {
      case KeyCodes.KEY_DOWN:
         select(Math.min(selected + 1, items.size() - 1));
         return true;
      case KeyCodes.KEY_UP:
         select(Math.max(selected - 1, 0));
         return true;
      case KeyCodes.KEY_ENTER:
         if (selected < 0) {
            return false;
         }
         pick(items.get(selected));
         return true;
      case KeyCodes.KEY_ESCAPE:
         popup.hide();
         return true;
      default:
         return false;
      }
   }

   private void select(int index) {
      if (selected >= 0) {
         items.get(selected).removeStyleDependentName("selected");
      }
      selected = index;
      items.get(selected).addStyleDependentName("selected");
   }

   private void pick(SuggestionItem item) {
      popup.hide();
      setText(item.value);
      client.updateVariable(id, "selectedId", item.suggestionId, false);
      client.updateVariable(id, "text", item.value, false);
      // VTextField takes the text as the value, drops its pending text change and, the field
      // being immediate, sends both now. An unchanged value is not sent: both then go, still
      // together, with the next request.
      valueChange(false);
   }

   @Override
   public void onFocus(FocusEvent event) {
      focused = true;
      super.onFocus(event);
   }

   @Override
   public void onBlur(BlurEvent event) {
      focused = false;
      popup.hide();
      super.onBlur(event);
   }

   @Override
   protected void onDetach() {
      popup.hide();
      super.onDetach();
   }

   /**
    * One suggestion of the list; the matching part of its display text is bold.
    */
   private class SuggestionItem extends HTML implements MouseDownHandler, MouseOverHandler,
         ClickHandler {

      private final String suggestionId;
      private final String value;

      SuggestionItem(UIDL s) {
         suggestionId = s.getStringAttribute("id");
         value = s.getStringAttribute("value");
         final String display = s.getStringAttribute("display");
         final int start = s.getIntAttribute("matchStart");
         final int end = start + s.getIntAttribute("matchLength");
         if (start >= 0 && end > start && end <= display.length()) {
            setHTML(SafeHtmlUtils.htmlEscape(display.substring(0, start)) + "<b>"
                  + SafeHtmlUtils.htmlEscape(display.substring(start, end)) + "</b>"
                  + SafeHtmlUtils.htmlEscape(display.substring(end)));
         } else {
            setText(display);
         }
         final String description = s.getStringAttribute("description");
         if (description.length() > 0) {
            setTitle(description);
         }
         setStyleName("gwt-MenuItem");
         addMouseDownHandler(this);
         addMouseOverHandler(this);
         addClickHandler(this);
      }

      public void onMouseDown(MouseDownEvent event) {
         // Keeps the focus, so the text field sends no blur before the pick
         event.preventDefault();
      }

      public void onMouseOver(MouseOverEvent event) {
         select(items.indexOf(this));
      }

      public void onClick(ClickEvent event) {
         pick(this);
      }
   }
}
