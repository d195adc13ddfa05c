package org.valdezo.reincrud.gwt;

import com.vaadin.event.FieldEvents;
import com.vaadin.terminal.PaintException;
import com.vaadin.terminal.PaintTarget;
import com.vaadin.terminal.gwt.client.ui.VTextField;
import com.vaadin.ui.ClientWidget;
import com.vaadin.ui.TextField;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.valdezo.reincrud.gwt.client.ui.VAutoCompleteTextField;

/**
 * Server side of the ReinCrud autocomplete field. Each text change asks the suggester for
 * suggestions, which the browser shows under the field; a picked suggestion sends its id with its
 * value.
 */
@ClientWidget(VAutoCompleteTextField.class)
public class AutoCompleteTextField extends TextField implements IAutoCompleteTextField,
      FieldEvents.TextChangeListener {

   private static final long serialVersionUID = -2218452947426853346L;

   public interface Suggester extends Serializable {

      List<Suggestion> getSuggestions(IAutoCompleteTextField source, String text, int cursorPosition);
   }

   public static class Suggestion implements Serializable {

      private static final long serialVersionUID = 3297622624547851652L;
      protected final String id;
      protected final String value;
      protected final String displayValue;
      protected final String description;
      protected final int matchStart;
      protected final int matchLength;

      /**
       * @param matchStart
       *           start of the part of displayValue that is shown highlighted
       * @param matchLength
       *           its length; 0 highlights nothing
       */
      public Suggestion(String id, String value, String displayValue, String description,
            int matchStart, int matchLength) {
         this.id = id;
         this.value = value;
         this.displayValue = displayValue;
         this.description = description;
         this.matchStart = matchStart;
         this.matchLength = matchLength;
      }

      public String getId() {
         return id;
      }

      public String getValue() {
         return value;
      }

      public String getDisplayValue() {
         return displayValue;
      }
   }

   protected Suggester suggester;
   protected String selectedId;
   /**
    * Suggestions for the last text change, sent with the next paint only.
    */
   protected List<Suggestion> suggestions;

   public AutoCompleteTextField(String caption) {
      super(caption);
      setImmediate(true);
      addListener((FieldEvents.TextChangeListener) this);
   }

   @Override
   public void setSuggester(Suggester suggester) {
      this.suggester = suggester;
   }

   @Override
   public Suggester getSuggester() {
      return suggester;
   }

   @Override
   public String getSelectedId() {
      return selectedId;
   }

   @Override
   public Suggestion createSuggestion(Object id, String value, String displayValue,
         String description, int matchStart, int matchLength) {
      return new Suggestion(String.valueOf(id), value, displayValue, description, matchStart,
            matchLength);
   }

   @Override
   public void textChange(FieldEvents.TextChangeEvent event) {
      if (suggester != null) {
         suggestions = suggester.getSuggestions(this, event.getText(), event.getCursorPosition());
         requestRepaint();
      }
   }

   @Override
   public void changeVariables(Object source, Map<String, Object> variables) {
      // A new value carries the id of the suggestion it was picked from, or none when typed, so
      // the value change event sees the matching getSelectedId().
      if (variables.containsKey("text")) {
         selectedId = (String) variables.get("selectedId");
      }
      super.changeVariables(source, variables);
      // A new value without new text to complete (a pick, a blur) wants no suggestions, not even
      // those of the text change that the value change simulates.
      if (variables.containsKey("text") && !variables.containsKey(VTextField.VAR_CUR_TEXT)) {
         suggestions = null;
      }
   }

   @Override
   public void paintContent(PaintTarget target) throws PaintException {
      super.paintContent(target);
      if (suggestions == null) {
         return;
      }
      target.startTag("suggestions");
      for (Suggestion suggestion : suggestions) {
         target.startTag("s");
         target.addAttribute("id", suggestion.id);
         target.addAttribute("value", suggestion.value);
         target.addAttribute("display", suggestion.displayValue);
         target.addAttribute("description", suggestion.description == null ? ""
               : suggestion.description);
         target.addAttribute("matchStart", suggestion.matchStart);
         target.addAttribute("matchLength", suggestion.matchLength);
         target.endTag("s");
      }
      target.endTag("suggestions");
      suggestions = null;
   }
}
