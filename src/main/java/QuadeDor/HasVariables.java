/*
 * Gives an object's value for a given Variable.
 */
package QuadeDor;

interface HasVariables
{
	Comparable getValue ( Variable var );
}
