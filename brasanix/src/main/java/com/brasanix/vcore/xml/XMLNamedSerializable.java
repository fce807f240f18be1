package com.brasanix.vcore.xml;

/** Interface permettant à un XMLSerializable de spécifier le nom de type utilisé lors de la désérialisation.
 */
public interface XMLNamedSerializable extends XMLSerializable {

    /** Retourne le nom du serialisant XML permettant la désérialisation de cette classe. */
    String getSerialClassName();

}
