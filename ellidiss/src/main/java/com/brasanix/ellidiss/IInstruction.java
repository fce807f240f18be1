package com.brasanix.ellidiss;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.spi.IInstructionDescriptor;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

/**
 * Réalise l'interface d'une instruction Ellidiss.
 */
public interface IInstruction extends IPluginInstance
   {
   /**
    * Definit le type de descripteur pour les instances d'instructions.
    */
   Class< ? extends IPluginDescriptor > DESCRIPTOR_TYPE = IInstructionDescriptor.class;
   
   /**
    * Récupère le nom de l'instruction.
    * @return String : Nom de l'instruction.
    */
   public String getName();

   /**
    * Retourne le type de l'instruction. Ce type correspond à la balise définit dans le descripteur de fichier et est utilisée
    * par le parser Ellidiss pour construire l'instruction correspondante.
    *
    * @return String : Type de l'instruction.
    */
   public String getType();

   /**
    * La methode retourne la duree de l'instruction.
    * 
    * Pour la majeure partie d'instructions la duree est connue au moment de sa definition, c'est pourquoi 
    * la duree peut retourner une double <code>Double.NaN</code> en cas d'exception.
    * 
    * @return double : duree de l'instruction.
    */
   public double getDuration();

   /**
    * La méthode d'exécution de l'instruction.
    *
    * @param poEntity : Entité associée à cette instruction.
    * @return double : Temps de simulation à avancer (en unité de temps simulée, dans la même unité que celle de la période).
    */
   public double execute( Entity poEntity );

   /**
    * Parse le descripteur xml de definition d'une instruction.
    * @see DefaultChainedHandlersManager
    * @return ChainedHandler : handler parsant le descripteur.
    */
   public ChainedHandler fromXML();
   }
