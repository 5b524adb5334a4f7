package de.quasavik.core.inspector.util;

import de.quasavik.core.inspector.InspectionController;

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
			case 1:
				inspection = new SyntaxInspection();
				break;
			case 3:
				inspection = new AuthorizingInspection(inspectionController);
				break;
			case 4:
				inspection = new DataInspection(inspectionController);
				break;
			default:
				inspection = new SemanticsInspection();
				break;
		}

		return inspection;
	}

}
