package de.quasavik.core.inspector.util;

import de.quasavik.core.inspector.InspectionController;
import de.quasavik.core.inspector.Inspector;

/**
 * Maps an inspection level to its Inspection subclass.
 */
public class InspectionFactory
{
	// ---------------------------------------------------------------------
	// Public methods
	// ---------------------------------------------------------------------

	/**
	 * Create Inspection objects
	 * @param level inspection level which is supposed to be initialized
	 * @param inspectionController additional Inspection controller (possible to be null)
	 * @return inspection for the given level
	 */
	public static Inspection createInspection(int level, InspectionController inspectionController)
	{
		Inspection inspection;
		// Level 2 and every unlisted value yield a SemanticsInspection. Only levels 3 and 4
		// receive the controller.
		switch (level)
		{
			case Inspector.SYNTAX_INSPECTION_LEVEL:
				inspection = new SyntaxInspection();
				break;
			case Inspector.AUTHORIZING_INSPECTION_LEVEL:
				inspection = new AuthorizingInspection(inspectionController);
				break;
			case Inspector.DATA_INSPECTION_LEVEL:
				inspection = new DataInspection(inspectionController);
				break;
			default:
				inspection = new SemanticsInspection();
				break;
		}

		return inspection;
	}

}
