/*
 * Wraps a read-only drop-down that is an SWT CCombo on Linux and a native Combo elsewhere, and
 * forwards item, selection, enablement and listener calls to whichever one was built. After
 * construction exactly one of the two fields is non-null, and every method branches on that. Calls
 * that change items, selection or enablement end with redraw, so the paint listener repaints its
 * prompt text.
 */
package com.talralin.ide.framework.jaxer.views.console;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ProxyComboControl {
	private Combo cmb;
	private CCombo ccmb;
	public ProxyComboControl(Composite controlBar){
		if (Platform.OS_LINUX.equals(Platform.getOS())){
			initCCombo(controlBar);			
		}else
			initCombo(controlBar);
		// On Linux the listener goes on the first control in the CCombo's tab list rather than on
		// the CCombo itself.
		Control cm=cmb!=null?cmb:ccmb.getTabList()[0];
		// draws a placeholder text while nothing is selected
		cm.addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event event) {
				if (getSelectionIndex()==-1){
		            int height = event.gc.getFontMetrics().getHeight();
		            // Centres the text vertically: a control 24 pixels tall with a 14-pixel font
		            // gives an offset of 5.
		            int vertOffset = (getControl().getSize().y - height) / 2;
		            int count=cmb!=null?cmb.getItemCount():ccmb.getItemCount();
		            // With at least one item the prompt asks for a selection; with an empty list
		            // it shows the history title.
		            final String text = count!=0 ?Messages.JaxerConsoleView_PLEASE_SELECT_COMMAND:Messages.JaxerConsoleView_HISTORY_CMB_TITLE;
		            // On macOS the text sits 5 pixels higher and 10 pixels in; elsewhere it sits 5
		            // pixels in.
		            if (Platform.OS_MACOSX.equals(Platform.getOS())){	
			            event.gc.drawText(text, 10, vertOffset-5,true);		            	
		            }else{
			            event.gc.drawText(text, 5, vertOffset,true);
		            }
				}
	        }
		});
	}
	
	private void initCombo(Composite controlBar){
		cmb = new Combo(controlBar, SWT.BORDER| SWT.READ_ONLY);
		cmb.setVisibleItemCount(8);
	}
	private void initCCombo(Composite controlBar){
		ccmb = new CCombo(controlBar, SWT.BORDER| SWT.READ_ONLY );
		ccmb.setVisibleItemCount(8);
	}
	Control getControl(){
		if (cmb!=null)
			return cmb;
		if (ccmb!=null)
			return ccmb;
		return null;
	}
	public void add(String item){
		if (cmb!=null)
			cmb.add(item);
		else
			ccmb.add(item);
		redraw();
	}
	public void setEnabled(boolean b){
		getControl().setEnabled(b);
		redraw();
	}
	public int getSelectionIndex(){
		if (cmb!=null)
			return cmb.getSelectionIndex();
		return ccmb.getSelectionIndex();
	}
	public void select(int i){
		if (cmb!=null)
			cmb.select(i);
		else
			ccmb.select(i);
		redraw();
	}
	public void remove(int i){
		if (cmb!=null)
			cmb.remove(i);
		else
			ccmb.remove(i);
		redraw();
	}
	public boolean isEnabled(){
		return getControl().isEnabled();
	}
	public void setItems(String[] items){
		if (ccmb!=null) 
			ccmb.setItems(items);
		else
			cmb.setItems(items);
		redraw();
	}
	public void redraw(){
		// Lays out the widget and its children before repainting.
		if (ccmb!=null){
			ccmb.layout(true, true);
			ccmb.redraw();
		}else{
			cmb.layout(true, true);
			cmb.redraw();
		}
	}
	public void addSelectionListener(SelectionListener selectionListener) {
		if (cmb!=null)
			cmb.addSelectionListener(selectionListener);
		else
			ccmb.addSelectionListener(selectionListener);
	}
}
