/* Stand-in for the engine libraries that hold no Java-called code here (gnustl_shared, preciousservermodule). */
