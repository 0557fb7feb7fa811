/*
 * A type 3 page that collects Message items and turns them into a screen: a MenuCanvas in canvas
 * mode, otherwise an LCDUI Form that gets a string, a text field or a choice group for each item,
 * chosen by the item's itemType.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class FormPage extends Page
{

   /**
    * Equals items.length once an item is added, and stays 0 while items is null, so getDisplayable
    * then adds nothing.
    */
   public int itemCount;
   public Message[] items;

   public FormPage(String title)
   {
      super(title);
      this.type = 3;
   }

   public FormPage(String title, String label)
   {
      super(title);
      // The label, not the title, becomes the heading of the Form or canvas.
      this.label = label;
      this.type = 3;
   }

   public final void addItem(Message item)
   {
      // Grows the array by one per call, copying the old entries, so the order of calls is the
      // display order.
      if(this.items == null)
      {
         this.itemCount = 1;
         this.items = new Message[1];
         this.items[0] = item;
      }
      else
      {
         Message[] old = this.items;
         this.items = new Message[old.length + 1];
         for(int i = 0; i < old.length; ++i)
            this.items[i] = old[i];
         this.items[old.length] = item;
         this.itemCount = this.items.length;
      }
   }

   public final Displayable getDisplayable()
   {
      int pos = 0;
      int comma = 0;
      // In canvas mode, a custom canvas draws the fields instead of a Form.
      if(Config.canvasMode)
      {
         MenuCanvas menu;
         return menu = new MenuCanvas(this.label, this.items, this);
      }
      else
      {
         Form form = new Form(this.label);
         ChoiceGroup group;
         for(int i = 0; i < this.itemCount; i++)
         {
            comma = pos = 0;
            switch(this.items[i].itemType)
            {
               case 0:
                  // Type 0 appends the text as a plain string with Config.lineBreak after it.
                  form.append(this.items[i].text + Config.lineBreak);
                  continue;
               case 1:
                  // Text type 5 creates an unconstrained text field; other types are passed as the
                  // constraints.
                  if(this.items[i].textType == 5)
                  {
                     // Maximum length and initial value come from the item; constraint 0 is
                     // TextField.ANY.
                     form.append(new TextField(this.items[i].text, this.items[i].value, this.items[i].maxLength, 0));
                     continue;
                  }
                  form.append(new TextField(this.items[i].text, this.items[i].value, this.items[i].maxLength, this.items[i].textType));
                  continue;
               case 3:
                  // Choices are listed in the text, each followed by a comma
                  group = new ChoiceGroup("多选框", 2);
                  while(pos < this.items[i].text.length())
                  {
                     comma = this.items[i].text.indexOf(",", pos);
                     String choice = this.items[i].text.substring(pos, comma);
                     pos = comma + 1;
                     group.append(choice, null);
                  }
                  form.append(group);
                  continue;
               case 4:
                  // Type 4 builds a single choice group the same way; other types add nothing.
                  group = new ChoiceGroup("单选框", 1);
                  while(pos < this.items[i].text.length())
                  {
                     comma = this.items[i].text.indexOf(",", pos);
                     String choice = this.items[i].text.substring(pos, comma);
                     pos = comma + 1;
                     group.append(choice, null);
                  }
                  form.append(group);
                  continue;
            }
         }
         return form;
      }
   }
   
}
