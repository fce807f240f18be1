package com.brasanix.ellidiss;

import com.brasanix.ellidiss.parser.ParseException;
import com.brasanix.ellidiss.spi.IParserDescriptor;
import com.brasanix.vcore.util.plugin.IDataProcessDescriptor;

import java.io.IOException;

/**
 * Réalise l'interface d'une instance de parser.
 * 
 */
public interface IParser extends IPluginInstance
   {
   /**
    * Definit le type de descripteur pour les instances de parsers.
    */
   Class< ? extends IDataProcessDescriptor > DESCRIPTOR_TYPE = IParserDescriptor.class;

   /**
    * Méthode de parse...
    *
    * @param psData : Donnée à parser.
    * @throws ParseException, IOException : Exception levée en cas d'erreur du parser
    */
   public void parse( String psData ) throws IOException, ParseException;
   }
