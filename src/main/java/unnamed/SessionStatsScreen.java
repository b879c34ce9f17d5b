/*
 * Menu screen listing byte counts for sent and received data. showStats replaces all items with a
 * title and two lines, and choosing any item asks the controller to show this screen.
 */
package unnamed;

public final class SessionStatsScreen extends MenuScreen {
    private GaduController controller = null;
    private static final char[] title = "wys\u0142ane/odebrane".toCharArray();
    
    public SessionStatsScreen(GaduController controller){
        super();
        this.controller = controller;
    }
    
    public final void onItemAction(MenuItem item){
        controller.showScreen(this);
    }
    
    /*
     * sizes 0 and 2: previous sessions, 1 and 3: current session
     */
    public final void showStats(int[] sizes){
        clearItems();
        addItem(new MenuItem(title));
        // Shows each size both in kB by integer division and in bytes, so 1500 gives "1 kB (1500
        // B)"; sizes needs at least four entries.
        addItem(new MenuItem("poprzednie sesje: " +
        	    (sizes[0]/1024)+" kB ("+sizes[0]+" B) / "+
        	    (sizes[2]/1024)+" kB ("+sizes[2]+" B)")
        );
        addItem(new MenuItem("obecna sesja: " +
    	    (sizes[1]/1024)+" kB ("+sizes[1]+" B) / "+
    	    (sizes[3]/1024)+" kB ("+sizes[3]+" B)")
    	);
    }
    

}
