package com.dalvenor.lazy.util;

public final class R   

{
	public static final class array
	{
		public static final int lazy_photo_pick_options = 2130837504;
		
	}
	
	
	public static final class string  
	{
		public static final int app_name = 2131492896;
		
		public static final int lazy_photo_no_enough_space = 2131492910;
		public static final int lazy_photo_no_camera = 2131492909;
		public static final int lazy_photo_can_not_use_camera = 2131492908;
		public static final int lazy_photo_can_not_open_album = 2131492907;
		
	}
	
}
