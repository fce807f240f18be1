package com.brasanix.ellidiss;

import com.brasanix.ellidiss.spi.IComponentDescriptor;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

/**
 * Réalise l'interface d'une instance de composant.
 */
public interface IComponent extends IPluginInstance
   {
   /**
    * Definit le type de descripteur pour les instances de composants.
    */
   Class< ? extends IPluginDescriptor > DESCRIPTOR_TYPE = IComponentDescriptor.class;

   /**
    * Récupère le nom du composant.
    * @return String : Nom du composant.
    */
   public String getName();

   /**
    * Retourne le type du composant (par ex. 'CLAM')
    * @return String : Type du composant.
    */
   public String getType();

   /**
    * Indique si le composant est actif.
    * @return boolean : true si le composant est actif.
    */
   public boolean isActive();

   /**
    * La méthode est appellé lors de l'ordonnancement de la première starlette.
    * Le composant peut faire de l'initialisation.
    */
   public void start();

   /**
    * La méthode est appelé lors de la désactivation du composant.
    * Les ports de données et d'événements associé à ce composant sont désactivés par le simulateur.
    */
   public void stop();

   /**
    * Parse le descripteur xml d'un composant.
    * @return ChainedHandler : handler parsant le descripteur.
    */
   public ChainedHandler fromXML();

   /**
    * Cree le rendu associe a ce composant.
    * @return la representation du composant.
    */
   public IRenderableObject createRenderable();

   }
