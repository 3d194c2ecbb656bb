/*
 * Shows a notification popup that asks whether the user managed to fix the error, and reports the
 * answer for the code id it was created with. createContentArea lays out a two-column grid with
 * the question spanning both columns above the YES and NO buttons. One shared listener serves both
 * buttons: it sends repairSuccess or repairFail with the id to log.sendLog, then closes the popup.
 */
package bradatix.popup;

import org.eclipse.mylyn.commons.ui.dialogs.AbstractNotificationPopup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class MaestroPopup extends AbstractNotificationPopup {

  /**
   * Code id taken from the explain URL, sent unchanged with whichever answer is chosen.
   */
  private final int id;

  public MaestroPopup(Display display, int id) {
    super(display);
    this.id = id;
  }
  
  @Override
  protected void createContentArea(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
    composite.setLayoutData(gridData);
    composite.setLayout(new GridLayout(2, false));
    
    Label successMsg = new Label(composite, SWT.NONE);
    successMsg.setText("修正できましたか？");
    
    Button yesButton = new Button(composite, SWT.NONE);
    yesButton.setText("YES");
    
    Button noButton =new Button(composite, SWT.NONE);
    noButton.setText("NO");
    
    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.horizontalSpan = 2;
    successMsg.setLayoutData(gd);
    yesButton.setLayoutData(new GridData(GridData.FILL_BOTH));
    noButton.setLayoutData(new GridData(GridData.FILL_BOTH));

    // setParam copies the id and this popup into the anonymous listener and returns that listener,
    // so it can be built and configured in one expression.
    SelectionAdapter answerListener = new SelectionAdapter() {
      int id;
      MaestroPopup popup;
      SelectionAdapter setParam(int id, MaestroPopup popup) {
        this.id = id;
        this.popup = popup;
        return this;
      }

      @Override
      public void widgetSelected(SelectionEvent e) {
        // The clicked button's label decides the event, so a button whose text is not exactly YES
        // always reports repairFail.
        log.sendLog(((Button)e.getSource()).getText().equals("YES") ? "repairSuccess" : "repairFail", id);
        popup.close();
      }
    }.setParam(this.id, this);
    yesButton.addSelectionListener(answerListener);
    noButton.addSelectionListener(answerListener);
  }

  @Override
  protected String getPopupShellTitle() {
    return "Maestro Popup";
  }
}
