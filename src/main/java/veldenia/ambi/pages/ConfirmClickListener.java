package veldenia.ambi.pages;

import android.content.DialogInterface;

import app.model.Unit;

/**
 * Kind 0 removes the unit from its network's unit store; any other kind deletes it with its virtual nodes. The
 * button index is ignored.
 */
public final class ConfirmClickListener
      implements DialogInterface.OnClickListener
  {
    public final int          kind;
    public final Unit item;

    public ConfirmClickListener(int kind, Unit i)
    {
      this.kind = kind;
      item = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n)
    {
      if(kind==0)
      {
        final Unit u = item;
        u.context.removeUnit(u);
      }
      else
      {
        item.delete();
      }
    }
  }
