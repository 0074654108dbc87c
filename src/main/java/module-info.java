/**
 * Declares the module, its platform module dependencies, and exports the form package.
 */
module ESIMSFormular {
	requires java.base;
	requires java.logging;
	requires java.datatransfer;
	requires java.desktop;
	
	exports de.garlatro.esims;
}
