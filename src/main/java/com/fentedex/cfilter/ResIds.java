/*
 * Gathers fixed int identifiers under two nested holders, ViewIds with two entries and FilterIds
 * with the rest, so other code can refer to them by name instead of by number. Each is a static
 * final int set from a literal, which makes it a compile-time constant that the Java compiler
 * copies into every class that reads it. A changed value therefore reaches those classes only
 * after they are recompiled. Neither holder has state or methods.
 */
package com.fentedex.cfilter;

public final class ResIds
{
    public static final class ViewIds
    {
        public static final int img_dark_corner_test = 2131231037;
        public static final int camera_focus_circle = 2131230848;
    }

    /**
     * Every value in this holder is distinct, and the values rise with the names in character-code
     * order, from beautify_fragment lowest to xproii_filter_shader highest, so sorting by value
     * and sorting by name give the same order.
     */
    public static final class FilterIds
    {
    	public static final int blackcat=2131689476;
    	public static final int whitecat=2131689518;
    	public static final int emerald=2131689486;
    	public static final int evergreen=2131689487;
    	public static final int nostalgia=2131689500;
    	public static final int romance=2131689503;
    	public static final int sakura=2131689504;
    	public static final int warm=2131689517;
    	public static final int sunrise=2131689509;
    	public static final int sunset=2131689510;
    	public static final int cool=2131689480;
    	

    	public static final int xproii_filter_shader=2131689519;
    	public static final int nashville=2131689499;
    	/**
    	 * Each _low name is its own constant with the next value after its base name, not an alias
    	 * of it.
    	 */
    	public static final int beautify_fragment = 2131689472;
        public static final int beautify_fragment_low = 2131689473;
        public static final int black_corner = 2131689475;
        public static final int suger_tablets = 2131689508;
        public static final int lomo = 2131689497;
        public static final int healthy = 2131689491;
        public static final int hefe = 2131689492;
        public static final int rise = 2131689502;
        public static final int walden = 2131689516;
        public static final int calm=2131689479;
        public static final int crayon = 2131689481;
        public static final int default_fragment = 2131689482;
        public static final int default_fragment_low = 2131689483;
        public static final int default_vertex = 2131689484;

    	public static final int skinwhiten=2131689507;
        public static final int sketch=2131689506;

        
        public static final int bilateralfilter_low=2131689474;
        public static final int earlybird=2131689485;
        public static final int pixar=2131689501;
        public static final int tender=2131689513;


    	public static final int sutro=2131689511;
    	public static final int toaster2_filter_shader=2131689514;
        public static final int kevin_new=2131689495;
    	public static final int n1977=2131689498;

        public static final int brannan=2131689477;
        public static final int brooklyn=2131689478;
        public static final int inkwell=2131689494;
        
        public static final int freud=2131689490;
        public static final int valencia=2131689515;
        public static final int hudson=2131689493;
        public static final int latte=2131689496;
        public static final int sierra=2131689505;

        public static final int sweets=2131689512;
        
        
    }

}
