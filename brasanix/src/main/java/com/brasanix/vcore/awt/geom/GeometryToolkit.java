package com.brasanix.vcore.awt.geom;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * La classe <code>GeometryToolkit</code> offre un ensemble de mthodes
 * permettant de connatre et de modifier les caractristiques et les tats
 * des formes de l'espace 2D.
 *
 */
public final class GeometryToolkit
	{
	/**
	 * Constante identifiant la bordure gauche.
	 *
	 */
	public static final int BORDER_LEFT=1;
	/**
	 * Constante identifiant la bordure droite.
	 *
	 */
	public static final int BORDER_RIGHT=2;
	/**
	 * Constante identifiant la bordure haute.
	 *
	 */
	public static final int BORDER_TOP=4;
	/**
	 * Constante identifiant la bordure basse.
	 *
	 */
	public static final int BORDER_BOTTOM=8;
	
	/**
	 * Static methods only; no instance is created.
	 */
	private GeometryToolkit()
		{}
		
	/**
	 * Cette mthode connecte les extrmits d'une path construit par
	 * <b>poPathToClose</b>. Le connexion est ralise selon la mthodologie
	 * suivante :
	 * <blockquote><pre>
	 * - S'il peut y avoir connexion directe entre le dbut et la fin,
	 * alors la path est ferme <code>GeneralPath.closePath()</code>.
	 *
	 * - Sinon, la path est progressivement tendu dans l'axe le plus
	 * proche jusqu' rencontrer une position permettant une connexion
	 * directe entre les deux extrmits. On ajoute alors la dernire
	 * position une ligne jusqu'au dbut et on ferme la path.
	 * </pre></blockquote>
	 *
	 * @param poPathToClose pathen cours de construction (non ferme).
	 * @param poRenderViewport Rectangle correspondant  la zone de rendu.
	 *
	 */
	public static void closePath(GeneralPath poPathToClose,Rectangle2D poRenderViewport)
		{
		// The first segment is taken to be the SEG_MOVETO, whose point fills the first two slots.
		// The array holds six values because curve segments can fill that many.
		PathIterator loIt=poPathToClose.getPathIterator(null);
		double[] ladPoint=new double[6];
		loIt.currentSegment(ladPoint);
		Point2D loFirstPoint=new Point2D.Double(ladPoint[0],ladPoint[1]);
		Point2D loLastPoint=poPathToClose.getCurrentPoint();
		System.out.println("* Closing "+loLastPoint+" to "+loFirstPoint);
		// Point2D.equals compares exact coordinates, so end points that differ by any amount go
		// through the border logic.
		if(loLastPoint.equals(loFirstPoint))
			poPathToClose.closePath();
		else
			{
			// If either end point is strictly inside the viewport and not on its border, no walk
			// is done and closePath draws a straight segment.
			boolean lbMustProjectFirst=false;
			boolean lbMustProjectLast=false;

			// On parcourt le bord de la surface de rendu. Si problme
			// lier la limite prs et fermer.
			if(poRenderViewport.contains(loFirstPoint)==true&&isInBorder(poRenderViewport,loFirstPoint.getX(),loFirstPoint.getY())==false)
				lbMustProjectFirst=true;

			if(poRenderViewport.contains(loLastPoint)==true&&isInBorder(poRenderViewport,loLastPoint.getX(),loLastPoint.getY())==false)
				lbMustProjectLast=true;

			if((lbMustProjectFirst==true)||(lbMustProjectLast==true))
				poPathToClose.closePath();
			else
				{
				// Coordinates are truncated to int. The side tests below compare them with 0,
				// width-1 and height-1, so they take the viewport's corner to be at the origin.
				int lfTargetPointX=(int)loFirstPoint.getX();
				int lfTargetPointY=(int)loFirstPoint.getY();
				int lfLastInsertedPointX=(int)loLastPoint.getX();
				int lfLastInsertedPointY=(int)loLastPoint.getY();
				int liViewportWidth=(int)poRenderViewport.getWidth();
				int liViewportHeight=(int)poRenderViewport.getHeight();
				boolean lbFirst=true;
				// Walks the viewport border from the last point toward the first: down the left
				// side, right along the bottom, up the right side, then left along the top. Each
				// step goes just past the next corner (height+1, width+1 or -1). Example with
				// viewport 0,0,100x50, last point (0,10) and first point (100,20): the walk adds
				// (0,51), then (101,51), then on the right side closes to (100,20).
				for(;;)
					{
					// On the first pass, a target on the same side closes only if canDirectlyClose
					// agrees. After any point has been added, reaching the target's side closes at
					// once.
					if((lfLastInsertedPointX<=0)&&(lfLastInsertedPointY<=(liViewportHeight-1)))
						{
						if(lfTargetPointX<=0&&lfTargetPointY<=(liViewportHeight-1))
							if(lbFirst==true&&canDirectlyClose(poPathToClose,poRenderViewport,loFirstPoint,loLastPoint)==true)
								{System.out.println("  -> close");poPathToClose.closePath();break;}
							else
								if(lbFirst==false)
									{System.out.println("  -> close");poPathToClose.closePath();break;}
						lfLastInsertedPointY=Math.max(lfTargetPointY,liViewportHeight+1);

						poPathToClose.lineTo(lfLastInsertedPointX,lfLastInsertedPointY);
						System.out.println("  -> adding "+lfLastInsertedPointX+", "+lfLastInsertedPointY);
						}
					else
						if((lfLastInsertedPointY>=(liViewportHeight-1))&&(lfLastInsertedPointX<=(liViewportWidth-1)))
							{
							if(lfTargetPointY>=(liViewportHeight-1)&&lfTargetPointX<=(liViewportWidth-1))
								if(lbFirst==true&&canDirectlyClose(poPathToClose,poRenderViewport,loFirstPoint,loLastPoint)==true)
									{System.out.println("  -> close");poPathToClose.closePath();break;}
								else
									if(lbFirst==false)
										{System.out.println("  -> close");poPathToClose.closePath();break;}

							lfLastInsertedPointX=Math.max(lfTargetPointX,(liViewportWidth+1));
							poPathToClose.lineTo(lfLastInsertedPointX,lfLastInsertedPointY);
							System.out.println("  -> adding "+lfLastInsertedPointX+", "+lfLastInsertedPointY);
							}
						else
							if((lfLastInsertedPointX>=(liViewportWidth-1))&&(lfLastInsertedPointY>=0))
								{
								if(lfTargetPointX>=(liViewportWidth-1)&&lfTargetPointY>=0)
									if(lbFirst==true&&canDirectlyClose(poPathToClose,poRenderViewport,loFirstPoint,loLastPoint)==true)
										{System.out.println("  -> close");poPathToClose.closePath();break;}
									else
										if(lbFirst==false)
											{System.out.println("  -> close");poPathToClose.closePath();break;}
								lfLastInsertedPointY=Math.min(lfTargetPointY,-1);

								poPathToClose.lineTo(lfLastInsertedPointX,lfLastInsertedPointY);
								System.out.println("  -> adding "+lfLastInsertedPointX+", "+lfLastInsertedPointY);
								}
							else
								if((lfLastInsertedPointY<=0)&&(lfLastInsertedPointX>=0))
									{
									if(lfTargetPointY<=0&&lfTargetPointX>=0)
										if(lbFirst==true&&canDirectlyClose(poPathToClose,poRenderViewport,loFirstPoint,loLastPoint)==true)
											{System.out.println("  -> close");poPathToClose.closePath();break;}
										else
											if(lbFirst==false)
												{System.out.println("  -> close");poPathToClose.closePath();break;}
									lfLastInsertedPointX=Math.min(lfTargetPointX,-1);

									poPathToClose.lineTo(lfLastInsertedPointX,lfLastInsertedPointY);
									System.out.println("  -> adding "+lfLastInsertedPointX+", "+lfLastInsertedPointY);
									}
								else
									{
									// Reached only when the current point matches none of the four
									// side tests; the path is then closed directly.
									System.out.println("Probl\u00e8me ?");
									poPathToClose.closePath();
									break;
									}
					lbFirst=false;
					}
				}
			}
		}

	/**
	 * Decides whether the straight segment from the exit point back to the entry point runs in the
	 * same direction the walk in closePath would take along their shared side.
	 */
	private static boolean canDirectlyClose(GeneralPath poPathToClose,Rectangle2D poRenderViewport,Point2D poFirstPoint,Point2D poLastPoint)
		{
		double ldTargetPointX=0.0;
		double ldTargetPointY=0.0;
		double ldLastInsertedPointX=0.0;
		double ldLastInsertedPointY=0.0;
		double[] ladPoint=new double[6];
		double ldOldX=0;
		double ldOldY=0;
		PathIterator loIt=poPathToClose.getPathIterator(null);
		boolean lbFirst=true;
		boolean lbOldInside=false;
		// The entry point is the first vertex inside or on the viewport. The exit point comes from
		// each inside-to-border-or-outside transition, so the last such transition wins.
		while(!loIt.isDone())
			{
			loIt.currentSegment(ladPoint);
			boolean lbIsInBorder=isInBorder(poRenderViewport,ladPoint[0],ladPoint[1]);
			boolean lbInside=poRenderViewport.contains(ladPoint[0],ladPoint[1])||lbIsInBorder;
			if(lbFirst==true&&lbInside==true)
				{
				if(lbIsInBorder==true)
					{
					// Vertices lying on the border are truncated to int, while crossings computed
					// by getIntersection keep their fraction.
					ldTargetPointX=(int)ladPoint[0];
					ldTargetPointY=(int)ladPoint[1];
					}
				else
					{
					Point2D loIntersection=GeometryToolkit.getIntersection(poRenderViewport,ladPoint[0],ladPoint[1],ldOldX,ldOldY);
					ldTargetPointX=loIntersection.getX();
					ldTargetPointY=loIntersection.getY();
					}
				lbFirst=false;
				}
			else
				if(lbOldInside==true&&(lbIsInBorder==true||lbInside==false))
					{
					if(lbIsInBorder==true)
						{
						ldLastInsertedPointX=(int)ladPoint[0];
						ldLastInsertedPointY=(int)ladPoint[1];
						}
					else
						{
						Point2D loIntersection=GeometryToolkit.getIntersection(poRenderViewport,ladPoint[0],ladPoint[1],ldOldX,ldOldY);
						ldLastInsertedPointX=loIntersection.getX();
						ldLastInsertedPointY=loIntersection.getY();
						}
					}
			loIt.next();
			ldOldX=ladPoint[0];
			ldOldY=ladPoint[1];
			lbOldInside=lbInside;
			}
		System.out.println("  -> Corrected points : ("+ldLastInsertedPointX+", "+ldLastInsertedPointY+") to ("+ldTargetPointX+", "+ldTargetPointY+")");

		// Left side needs exit y <= entry y; bottom needs exit x <= entry x; top needs exit x >=
		// entry x. Anything else, including the right side and two different sides, needs exit y
		// >= entry y. A corner carries two bits and matches the first test that applies, left
		// first.
		int liFirstSide=getBorderCode(poRenderViewport,ldTargetPointX,ldTargetPointY);
		int liLastSide=getBorderCode(poRenderViewport,ldLastInsertedPointX,ldLastInsertedPointY);
		if((liFirstSide&BORDER_LEFT)!=0&&(liLastSide&BORDER_LEFT)!=0)
			{
			System.out.println("      [can close : "+(ldLastInsertedPointY<=ldTargetPointY)+"]");
			if(ldLastInsertedPointY<=ldTargetPointY)
				return(true);
			else
				return(false);
			}
		else
			if((liFirstSide&BORDER_BOTTOM)!=0&&(liLastSide&BORDER_BOTTOM)!=0)
				{
				System.out.println("      [can close : "+(ldLastInsertedPointX<=ldTargetPointX)+"]");
				if(ldLastInsertedPointX<=ldTargetPointX)
					return(true);
				else
					return(false);
				}
			else
				if((liFirstSide&BORDER_TOP)!=0&&(liLastSide&BORDER_TOP)!=0)
					{
					System.out.println("      [can close : "+(ldLastInsertedPointX>=ldTargetPointX)+"]");
					if(ldLastInsertedPointX>=ldTargetPointX)
						return(true);
					else
						return(false);
					}
				else
					{
					System.out.println("      [can close : "+(ldLastInsertedPointY>=ldTargetPointY)+"]");
					if(ldLastInsertedPointY>=ldTargetPointY)
						return(true);
					else
						return(false);
					}
		}

	/**
	 * Projecte un point sur une borne du rectangle de dlimitation suivant
	 * l'axe le plus proche :
	 * <blockquote>
	 * - Si le point est sur un coin du rectangle, il est inchangé.<br>
	 * - Sinon, il est projeté sur le bord le plus proche.
	 * </blockquote>
	 *
	 * @param poPoint point  projecter.
	 * @param poRectangle Rectangle de dlimitation.
	 * @return le point sur le Rectangle, soit <b>poPoint</b> lui-mme aprs modification (<i>call by reference</i>).
	 */
	public static Point2D project(Point2D poPoint,Rectangle2D poRectangle)
		{
		// A point exactly on a corner is returned as is. Any other point, inside or outside, is
		// moved onto the nearest edge, and poPoint itself is changed.
		if((poPoint.getX()==poRectangle.getX())||(poPoint.getX()==(poRectangle.getX()+poRectangle.getWidth())))
			if((poPoint.getY()==poRectangle.getY())||(poPoint.getY()==(poRectangle.getY()+poRectangle.getHeight())))
				return(poPoint);
		double ldDistanceX1=Math.abs(poPoint.getX()-poRectangle.getX());
		double ldDistanceX2=Math.abs(poPoint.getX()-(poRectangle.getX()+poRectangle.getWidth()));
		double ldDistanceY1=Math.abs(poPoint.getY()-poRectangle.getY());
		double ldDistanceY2=Math.abs(poPoint.getY()-(poRectangle.getY()+poRectangle.getHeight()));
				
		// An exact tie between the x and y distances sends the point to the shared corner (cases 3
		// and 6). Where both y distances are equal, the point goes to the left or right edge or to
		// the top. A point at the exact centre lands on the top-left corner. Example: rectangle
		// 0,0,10x10 and point (2,7) give distances 2, 8, 7 and 3, so the point becomes (0,7).
		if(ldDistanceX1<ldDistanceX2)
			{
			if(ldDistanceY1<ldDistanceY2)
				{
				if(ldDistanceX1<ldDistanceY1)
					poPoint.setLocation(poRectangle.getX(),poPoint.getY());						// 1
				else
					if(ldDistanceX1>ldDistanceY1)
						poPoint.setLocation(poPoint.getX(),poRectangle.getY());					// 2
					else
						poPoint.setLocation(poRectangle.getX(),poRectangle.getY());				// 3
				}
			else
				if(ldDistanceY1>ldDistanceY2)
					{
					if(ldDistanceX1<ldDistanceY2)
						poPoint.setLocation(poRectangle.getX(),poPoint.getY());					// 4
					else
						if(ldDistanceX1>ldDistanceY2)
							poPoint.setLocation(poPoint.getX(),poRectangle.getY()+poRectangle.getHeight());	// 5
						else
							poPoint.setLocation(poRectangle.getX(),poRectangle.getY()+poRectangle.getHeight());	// 6
					}
				else
					if(ldDistanceX1<ldDistanceY1)
						poPoint.setLocation(poRectangle.getX(),poPoint.getY());					// 7
					else
						poPoint.setLocation(poPoint.getX(),poRectangle.getY());					// 8
			}
		else
			if(ldDistanceX1>ldDistanceX2)
				{
				if(ldDistanceY1<ldDistanceY2)
					{
					if(ldDistanceX2<ldDistanceY1)
						poPoint.setLocation(poRectangle.getX()+poRectangle.getWidth(),poPoint.getY());		// 1
					else
						if(ldDistanceX2>ldDistanceY1)
							poPoint.setLocation(poPoint.getX(),poRectangle.getY());					// 2
						else
							poPoint.setLocation(poRectangle.getX()+poRectangle.getWidth(),poRectangle.getY());	// 3
					}
				else
					if(ldDistanceY1>ldDistanceY2)
						{
						if(ldDistanceX2<ldDistanceY2)
							poPoint.setLocation(poRectangle.getX()+poRectangle.getWidth(),poPoint.getY());	// 4
						else
							if(ldDistanceX2>ldDistanceY2)
								poPoint.setLocation(poPoint.getX(),poRectangle.getY()+poRectangle.getHeight());	// 5
							else
								poPoint.setLocation(poRectangle.getX()+poRectangle.getWidth(),poRectangle.getY()+poRectangle.getHeight());	// 6
						}
					else
						if(ldDistanceX2<ldDistanceY1)
							poPoint.setLocation(poRectangle.getX()+poRectangle.getWidth(),poPoint.getY());	// 7
						else
							poPoint.setLocation(poPoint.getX(),poRectangle.getY());			// 8
				}
			else
				if(ldDistanceY1<ldDistanceY2)
					{
					if(ldDistanceX1<ldDistanceY1)
						poPoint.setLocation(poRectangle.getX(),poPoint.getY());					// 1
					else
						if(ldDistanceX1>ldDistanceY1)
							poPoint.setLocation(poPoint.getX(),poRectangle.getY());				// 2
						else
							poPoint.setLocation(poRectangle.getX(),poRectangle.getY());			// 3
					}
				else
					if(ldDistanceY1>ldDistanceY2)
						{
						if(ldDistanceX1<ldDistanceY2)
							poPoint.setLocation(poRectangle.getX(),poPoint.getY());				// 4
						else
							if(ldDistanceX1>ldDistanceY2)
								poPoint.setLocation(poPoint.getX(),poRectangle.getY()+poRectangle.getHeight());	// 5
							else
								poPoint.setLocation(poRectangle.getX(),poRectangle.getY()+poRectangle.getHeight());	// 6
						}
					else
						poPoint.setLocation(poRectangle.getX(),poRectangle.getY());			// 8
		return(poPoint);
		}
	
	/**
	 * Retrouve, quand elle existe, l'intersection d'une droite avec un rectangle.
	 * 
	 * @param poRectangle Rectangle de dlimitation.
	 * @param pdX1 <code>double</code> Coordonne x du premier point dfinissant la droite.
	 * @param pdY1 <code>double</code> Coordonne y du premier point dfinissant la droite.
	 * @param pdX2 <code>double</code> Coordonne x du second point dfinissant la droite.
	 * @param pdY2 <code>double</code> Coordonne y du second point dfinissant la droite.
	 * @return un <code>Point2D</code> reprsentant le point d'intersection entre la droite
	 * dfinit par les points <i>pdX1,pdY1</i> et <i>pdX2,pdY2</i> et le rectangle <b>poRectangle</b> ;
	 * ou <code>null</code> si aucune ne le coupe ou la touche.
	 * 
	 */
	public static Point2D getIntersection(Rectangle2D poRectangle,double pdX1,double pdY1,double pdX2,double pdY2)
		{
		// For a vertical segment, the top edge is tested before the bottom one. (edge-y1) and
		// (edge-y2) having opposite signs means the segment straddles that edge.
		if(pdX1==pdX2)
			{
			// A segment lying on the left or right edge returns whichever endpoint is in or on the
			// rectangle, the first endpoint first.
			if((pdX1>poRectangle.getX())&&(pdX1<poRectangle.getMaxX()))
				if((poRectangle.getY()!=pdY1)&&(poRectangle.getY()!=pdY2))
					if((poRectangle.getMaxY()!=pdY1)&&(poRectangle.getMaxY()!=pdY2))
						{
						if((-(poRectangle.getY()-pdY1)/(poRectangle.getY()-pdY2))>0)
							return(new Point2D.Double(pdX1,poRectangle.getY()));
						else
							if((-(poRectangle.getMaxY()-pdY1)/(poRectangle.getMaxY()-pdY2))>0)
								return(new Point2D.Double(pdX1,poRectangle.getMaxY()));
						}
					else
						return(new Point2D.Double(pdX1,poRectangle.getMaxY()));
				else
					return(new Point2D.Double(pdX1,poRectangle.getY()));
			else
				if((pdX1==poRectangle.getX())||(pdX1==poRectangle.getMaxX()))
					if(poRectangle.contains(pdX1,pdY1)||isInBorder(poRectangle,pdX1,pdY1))
						return(new Point2D.Double(pdX1,pdY1));
					else
						if(poRectangle.contains(pdX1,pdY2)||isInBorder(poRectangle,pdX1,pdY2))
							return(new Point2D.Double(pdX1,pdY2));
			return(null);
			}
		else
			if(pdY1==pdY2)
				{
				if((pdY1>poRectangle.getY())&&(pdY1<poRectangle.getMaxY()))
					if((poRectangle.getX()!=pdX1)&&(poRectangle.getX()!=pdX2))
						if((poRectangle.getMaxX()!=pdX1)&&(poRectangle.getMaxX()!=pdX2))
							{
							if((-(poRectangle.getX()-pdX1)/(poRectangle.getX()-pdX2))>0)
								return(new Point2D.Double(poRectangle.getX(),pdY1));
							else
								if((-(poRectangle.getMaxX()-pdX1)/(poRectangle.getMaxX()-pdX2))>0)
									return(new Point2D.Double(poRectangle.getMaxX(),pdY1));
							}
						else
							return(new Point2D.Double(poRectangle.getMaxX(),pdY1));
					else
						return(new Point2D.Double(poRectangle.getX(),pdY1));
				else
					if((pdY1==poRectangle.getY())||(pdY1==poRectangle.getMaxY()))
						if(poRectangle.contains(pdX1,pdY1)||isInBorder(poRectangle,pdX1,pdY1))
							return(new Point2D.Double(pdX1,pdY1));
						else
							if(poRectangle.contains(pdX2,pdY1)||isInBorder(poRectangle,pdX2,pdY1))
								return(new Point2D.Double(pdX2,pdY1));
				return(null);
				}
		
		// Line y = m*(x-x1)+y1, written as a*x + y + c = 0 with a = -m and c = m*x1 - y1. Vertical
		// and horizontal segments have already returned, so m is finite and non-zero here.
		double m=(pdY2-pdY1)/(pdX2-pdX1);
		double a=-m;
		double c=((m*pdX1)-pdY1);
		
		double x,y;
		
		// Vertical gauche
		if(((pdX1<=poRectangle.getX())&&(pdX2>=poRectangle.getX()))	// gauche -> droite
		  ||((pdX1>=poRectangle.getX())&&(pdX2<=poRectangle.getX())))	// droite -> gauche
			{
			x=poRectangle.getX();
			y=-((a*x)+c);
			if((y>=poRectangle.getY())&&(y<=(poRectangle.getY()+poRectangle.getHeight())))
				return(new Point2D.Double(x,y));
			}
		
		// Vertical droite
		x=poRectangle.getX()+poRectangle.getWidth();
		if(((pdX1<=x)&&(pdX2>=x))
		  ||((pdX1>=x)&&(pdX2<=x)))
			{
			y=-((a*x)+c);
			if((y>=poRectangle.getY())&&(y<=(poRectangle.getY()+poRectangle.getHeight())))
				return(new Point2D.Double(x,y));
			}
			
		// Horizontal haut
		if(((pdY1<=poRectangle.getY())&&(pdY2>=poRectangle.getY()))	// haut - > bas
		  ||((pdY1>=poRectangle.getY())&&(pdY2<=poRectangle.getY())))	// bas -> haut
			{
			y=poRectangle.getY();
			x=-((c+y)/a);
			if((x>=poRectangle.getX())&&(x<=(poRectangle.getX()+poRectangle.getWidth())))
				return(new Point2D.Double(x,y));
			}
			
		// Horizontal bas
		y=poRectangle.getY()+poRectangle.getHeight();
		if(((pdY1<=y)&&(pdY2>=y))
		  ||((pdY1>=y)&&(pdY2<=y)))
			{
			x=-((c+y)/a);
			if((x>=poRectangle.getX())&&(x<=(poRectangle.getX()+poRectangle.getWidth())))
				return(new Point2D.Double(x,y));
			}
		return(null);
		}
		
	/**
	 * Vrifie si un point se trouve sur le bord d'un rectangle.
	 *
	 * @param poRectangle Rectangle de dlimitation.
	 * @param pdX <code>double</code> Coordonne x de la position  tester.
	 * @param pdY <code>double</code> Coordonne y de la position  tester.
	 * @return <code>true</code> si la position appartient au bord du Rectangle,
	 *	<code>false</code> dans le cas contraire.
	 *
	 */	
	public static boolean isInBorder(Rectangle2D poRectangle,double pdX,double pdY)
		{
		// Exact equality against the edges with inclusive bounds: corners count, and a point off
		// by any amount does not.
		if(((pdX==poRectangle.getX())||(pdX==(poRectangle.getX()+poRectangle.getWidth())))
		  &&(pdY>=poRectangle.getY())
		  &&(pdY<=(poRectangle.getY()+poRectangle.getHeight())))
			return(true);
		else
			if(((pdY==poRectangle.getY())||(pdY==(poRectangle.getY()+poRectangle.getHeight())))
			  &&(pdX>=poRectangle.getX())
			  &&(pdX<=(poRectangle.getX()+poRectangle.getWidth())))
				return(true);
		return(false);
		}
	
	/**
	 * Retourne un code correspondant au bord sur lequel se trouve un point.
	 * Cette fonction est particulirement utile pour connatre le bord sur lequel
	 * se trouve le dbut ou la fin d'une ligne.<br>S'il y a correspondance,
	 * elle retourne un code pouvant correspondre  :
	 * <i>BORDER_LEFT|BORDER_RIGHT|BORDER_TOP|BORDER_BOTTOM</i>. Pour la dterminer,
	 * il suffit d'oprer un binary et avec l'une des constantes.
	 * 
	 * Si le point n'est pas sous ce cadre, la valeur retourne est nulle.
	 *
	 * @param poRectangle Rectangle de dlimitation.
	 * @param pdX <code>double</code> Coordonne x de la position  tester.
	 * @param pdY <code>double</code> Coordonne y de la position  tester.
	 * @return un code correspondant au bord de <b>poRectangle</b> sur lequel
	 * se trouve le point.
	 * 
	 * @see #isInBorder(Rectangle2D, double, double)
	 */	
	public static int getBorderCode(Rectangle2D poRectangle,double pdX,double pdY)
		{
		// Top is the minimum y. Corners return two bits, and points not exactly on an edge return
		// 0.
		if(pdX==poRectangle.getX())
			{
			if(pdY==poRectangle.getY())
				return(BORDER_LEFT|BORDER_TOP);
			else
				if(pdY==poRectangle.getMaxY())
					return(BORDER_LEFT|BORDER_BOTTOM);
				else
					if((pdY>poRectangle.getY())&&(pdY<poRectangle.getMaxY()))
						return(BORDER_LEFT);
			}
		else
			if(pdY==poRectangle.getY())
				{
				if(pdX==poRectangle.getMaxX())
					return(BORDER_TOP|BORDER_RIGHT);
				else
					if((pdX>poRectangle.getX())&&(pdX<poRectangle.getMaxX()))
						return(BORDER_TOP);
				}
			else
				if(pdX==poRectangle.getMaxX())
					{
					if(pdY==poRectangle.getMaxY())
						return(BORDER_RIGHT|BORDER_BOTTOM);
					else
						if((pdY>poRectangle.getY())&&(pdY<poRectangle.getMaxY()))
							return(BORDER_RIGHT);
					}
				else
					if((pdY==poRectangle.getMaxY())&&(pdX>poRectangle.getX())&&(pdX<poRectangle.getMaxX()))
						return(BORDER_BOTTOM);
		return(0);
		}
	
	
	/**
	 * Retrouve les intersections avec le derniers segment d'une path en cours de contruction.
	 * 
	 * @param poPath Path de points 2D.
	 * @param paoCoords Informations issues du <b>PathIterator</b>
	 * @return <code>true</code> s'il y a intersection avec le dernier segment.
	 * 
	 */
	private static boolean searchIntersection(ArrayList<double[]> poPath,double[] paoCoords)
		{
		// la ligne est auto intersectante ? (brouille le remplissage)
   		int liSize=poPath.size()-1;
		// With fewer than three stored points there is no segment that is not adjacent to the new
		// one.
		if(liSize<2)
			return(false);
		else
			{
			double[] laoOrig=poPath.get(poPath.size()-1);
			double Ax=laoOrig[0];
			double Ay=laoOrig[1];
			double Bx=paoCoords[0];
			double By=paoCoords[1];	
			// The loop ends with the segment between indices size-3 and size-2. This skips the
			// stored segment that shares point A with the new segment, so a shared endpoint is not
			// reported.
			for(int i=liSize-1;i>=1;i--)
				{
				double[] laoC=poPath.get(i-1);
				double[] laoD=poPath.get(i);
				double Cx=laoC[0];
				double Cy=laoC[1];
				double Dx=laoD[0];
				double Dy=laoD[1];
				// The first stored point is the subpath start, which a closing segment may share.
				if(i==1&&Bx==Cx&&By==Cy)
					continue;
				
				double Li,Si;
				// A zero determinant means the segments are parallel. These, including collinear
				// overlaps, never count as an intersection.
				double ldDen=((Bx-Ax)*(Dy-Cy))-((By-Ay)*(Dx-Cx));
				if(ldDen!=0)
					{
					Li=(((Ay-Cy)*(Dx-Cx))-((Ax-Cx)*(Dy-Cy)))/ldDen;
					Si=(((Ay-Cy)*(Bx-Ax))-((Ax-Cx)*(By-Ay)))/ldDen;
					// Li and Si are the positions along AB and CD. Both bounds are inclusive, so
					// touching counts. Example: stored (0,0),(10,0),(10,10) and new point (5,-5)
					// cross (0,0)-(10,0) at about (6.67,0).
					if((Li>=0.0)&&(Li<=1.0)&&(Si>=0.0)&&(Si<=1.0))
						return(true);
					}
				}
			}
		return(false);
		}
	
	/**
	 * Vrifie si une path est auto intersectante ou pas (intersections).
	 *
	 * @param poPath Path  tester.
	 *
	 */
	public static boolean isTwisted(PathIterator poPath)
		{
		// On parcourt la liste des segments
		ArrayList<double[]> loPast=new ArrayList<double[]>();
		boolean lbRes=false;
		// Consumes the iterator. Curve segments are neither stored nor tested, and each
		// SEG_MOVETO starts a new list.
		while(poPath.isDone()==false)
			{
			double[] laoCoords=new double[6];
			int liType=poPath.currentSegment(laoCoords);
			switch(liType)
				{
				case PathIterator.SEG_MOVETO:
					loPast.clear();
					// On ajoute un point au dbut
					loPast.add(laoCoords);
					break;
				case PathIterator.SEG_LINETO:
					// On ajoute un point la fin
					lbRes=searchIntersection(loPast,laoCoords);
					loPast.add(laoCoords);
					break;
				case PathIterator.SEG_CLOSE:
					// On enlve le premier point
					laoCoords=loPast.remove(0);
					lbRes=searchIntersection(loPast,laoCoords);
					break;
				}
			if(lbRes==true)
				return(true);
			poPath.next();
			}
		return(false);
		}

	/**
	 * Tests whether the specified rectangular area is entirely enclosed
	 * by the path.
	 * <p>
	 * @param poIterator PathInterator  tester.
	 * @param pdX the X coordinate of the upper-left corner of the specified rectangular area.
	 * @param pdY the Y coordinate of the upper-left corner of the specified rectangular area.
	 * @param pdWidth the width of the specified rectangular area.
	 * @param pdHeight the height of the specified rectangular area.
	 * @return <code>true</code> if the path covers the rectangular area,
	 * <code>false</code> otherwise.
	 *
	 * @see java.awt.geom.Path2D#contains(PathIterator, double, double, double, double)
	 */
	public static boolean contains(PathIterator poIterator,double pdX,double pdY,double pdWidth,double pdHeight)
		{
		return(Path2D.contains(poIterator, pdX, pdY, pdWidth, pdHeight));
		}
	
	/**
	 * Tests whether the interior of the path object intersects the
	 * interior of a specified set of rectangular coordinates.
	 * <p>
	 * @param poIterator PathInterator  tester.
	 * @param pdX The X coordinate of the rectangle.
	 * @param pdY The Y coordinate of the rectangle.
	 * @param pdWidth The width of the rectangle.
	 * @param pdHeight The height of the rectangle.
	 * @return <code>true</code> if there is an intesection,
	 * <code>false</code> otherwise.
	 *
	 * @see java.awt.geom.Path2D#intersects(PathIterator, double, double, double, double)
	 */
    	public static boolean intersects(PathIterator poIterator,double pdX,double pdY,double pdWidth,double pdHeight)
		{
		return(Path2D.intersects(poIterator, pdX, pdY, pdWidth, pdHeight));
		}
	
	/**
	 * Retourne un <code>Point2D</code> associ  une chane au format :
	 * <blockquote>
	 * [+|-][STRING][+|-][STRING]
	 * <blockquote><pre>
	 * [+|-] indique le signe de la valeur de la coordonne x. [STRING] : valeur de la coordonne x.
	 * [+|-] indique le signe de la valeur de la coordonne y. [STRING] : valeur de la coordonne y.
	 * </pre></blockquote>
	 * Exemples : <b>+33.333333+55.151515</b>, <b>-45.0-10.3</b>, <b>-1000+10000</b>
	 * </blockquote>
	 *
	 * @param pSPoint Chane d'initialisation.
	 * @return un <code>Point2D.Double<code> initialis avec les valeurs lues dans <b>pSPoint</b>
	 * @throws ParseException En cas d'erreur dans la chane d'initialisation.
	 *
	 * @see Double#parseDouble(String)
	 */
	public static Point2D newPoint(String pSPoint) throws ParseException
		{
		// The first character gives the sign of x, and the next '+' or '-' ends x and gives the
		// sign of y. A sign inside a number, such as an exponent "1e-5", is taken as that
		// separator. Example: "+33.5-10" gives (33.5,-10).
		char[] lacData=pSPoint.toCharArray();
		if(lacData.length<2)
			throw new ParseException("Syntax error",lacData.length);
        	if((lacData[0]!='-')&&(lacData[0]!='+'))
			throw new ParseException("'+' or '-' required",0);
        	int liPos=1;
        	while(lacData[liPos]!='-'&&lacData[liPos]!='+')
			{
			liPos++;
			if(liPos>=lacData.length)
				throw new ParseException("Syntax error",liPos);
			}
    			double ldX;
        	try{
			ldX=Double.parseDouble(pSPoint.substring(1,liPos));
        		}
		catch(NumberFormatException leFormat)
			{
        		// The error offset is the index where the bad value starts.
        		throw new ParseException("Double value required",1);
			}
        	if(lacData[0]=='-')
			ldX=-ldX;
        	double ldY;
        	try{
			ldY=Double.parseDouble(pSPoint.substring(liPos+1));
        		}
		catch(NumberFormatException leFormat)
			{
        		throw new ParseException("Double value required",(liPos+1));
			}
        	if(lacData[liPos]=='-')
			ldY=-ldY;
        	return(new Point2D.Double(ldX,ldY));
		}

	/**
	 * Retourne un <code>Rectangle2D</code> associ  une chane au format :
	 * <blockquote>
	 * [+|-][STRING][+|-][STRING][+|-][STRING][+|-][STRING]
	 * <blockquote><pre>
	 * [+|-] indique le signe de x.     [STRING] : valeur de x.
	 * [+|-] indique le signe de y.     [STRING] : valeur de y.
	 * [+|-] indique le signe de width.  [STRING] : valeur de width.
	 * [+|-] indique le signe de height. [STRING] : valeur de height.
	 * </pre></blockquote>
	 * Exemples : <b>+33.333333+55.151515-50+5151</b>, <b>-45.0-10.3+0+0</b>, <b>-1000+10000-10+30.5</b>
	 * </blockquote>
	 *
	 * @param pSRect Chane d'initialisation.
	 * @return un <code>Rectangle2D.Double<code> initialis avec les valeurs lues dans <b>pSRect</b>
	 * @throws ParseException En cas d'erreur dans la chane d'initialisation.
	 *
	 * @see #newPoint
	 * @see Double#parseDouble(String)
	 */
	public static Rectangle2D newRectangle(String pSRect) throws ParseException
		{
		// Same scan as newPoint, repeated for four values. Negative width or height is kept as
		// given, and Rectangle2D then reports the rectangle as empty.
		char[] lacData=pSRect.toCharArray();
		if(lacData.length<2)
			throw new ParseException("Syntax error",lacData.length);
        	if((lacData[0]!='-')&&(lacData[0]!='+'))
			throw new ParseException("'+' or '-' required",0);
		int liStart;
        	int liPos=1;
        	while((lacData[liPos]!='-')&&(lacData[liPos]!='+'))
			{
			liPos++;
			if(liPos>=lacData.length)
				throw new ParseException("Syntax error",liPos);
			}
    			double ldX;
        	try{
			ldX=Double.parseDouble(pSRect.substring(1,liPos));
        		}
		catch(NumberFormatException leFormat)
			{
        		throw new ParseException("Double value required",1);
			}
        	if(lacData[0]=='-')
			ldX=-ldX;
        	// Y
		liStart=liPos;
		// Skips the sign that ended the previous value before scanning for the next one.
		liPos++;
		if(liPos>=lacData.length)
			throw new ParseException("Syntax error",liPos);
        	while((lacData[liPos]!='-')&&(lacData[liPos]!='+'))
			{
			liPos++;
			if(liPos>=lacData.length)
				throw new ParseException("Syntax error",liPos);
			}
    			double ldY;
        	try{
			ldY=Double.parseDouble(pSRect.substring((liStart+1),liPos));
        		}
		catch(NumberFormatException leFormat)
			{
        		throw new ParseException("Double value required",(liStart+1));
			}
        	if(lacData[liStart]=='-')
			ldY=-ldY;
		// Width
		liStart=liPos;
		liPos++;
		if(liPos>=lacData.length)
			throw new ParseException("Syntax error",liPos);
        	while((lacData[liPos]!='-')&&(lacData[liPos]!='+'))
			{
			liPos++;
			if(liPos>=lacData.length)
				throw new ParseException("Syntax error",liPos);
			}
    		double ldWidth;
        	try{
			ldWidth=Double.parseDouble(pSRect.substring((liStart+1),liPos));
        		}
		catch(NumberFormatException leFormat)
			{
        		throw new ParseException("Double value required",(liStart+1));
			}
        	if(lacData[liStart]=='-')
			ldWidth=-ldWidth;
		// Height
        	double ldHeight;
        	try{
			ldHeight=Double.parseDouble(pSRect.substring(liPos+1));
        		}
		catch(NumberFormatException leFormat)
			{
        		throw new ParseException("Double value required",(liPos+1));
			}
        	if(lacData[liPos]=='-')
			ldHeight=-ldHeight;
		// Done
        	return(new Rectangle2D.Double(ldX,ldY,ldWidth,ldHeight));
		}

	/**
	 * Retourne un <code>Line2D</code> associ  une chane au format :
	 * <blockquote>
	 * [+|-][STRING][+|-][STRING][+|-][STRING][+|-][STRING]
	 * <blockquote><pre>
	 * [+|-] indique le signe de la valeur de la coordonne x1. [STRING] : valeur de la coordonne x1.
	 * [+|-] indique le signe de la valeur de la coordonne y1. [STRING] : valeur de la coordonne y1.
	 * [+|-] indique le signe de la valeur de la coordonne x2. [STRING] : valeur de la coordonne x2.
	 * [+|-] indique le signe de la valeur de la coordonne y2. [STRING] : valeur de la coordonne y2.
	 * </pre></blockquote>
	 * Exemples : <b>+33.333333+55.151515-50.0+5151</b>, <b>-45.0-10.3+0+0</b>, <b>-1000+10000-10+30.5</b>
	 * </blockquote>
	 *
	 * @param pSLine Chane d'initialisation.
	 * @return un <code>Line2D.Double<code> initialis avec les valeurs lues dans <b>pSLine</b>.
	 * @throws ParseException En cas d'erreur dans la chane d'initialisation.
	 *
	 * @see #newPoint
	 * @see Double#parseDouble(String)
	 */
	public static Line2D newLine(String pSLine) throws ParseException
		{
		// Same four-value scan as newRectangle, read as x1, y1, x2, y2.
		char[] lacData=pSLine.toCharArray();
		if(lacData.length<2)
			throw new ParseException("Syntax error",lacData.length);
        	if((lacData[0]!='-')&&(lacData[0]!='+'))
			throw new ParseException("'+' or '-' required",0);
		int liStart;
        	int liPos=1;
        	while((lacData[liPos]!='-')&&(lacData[liPos]!='+'))
			{
			liPos++;
			if(liPos>=lacData.length)
				throw new ParseException("Syntax error",liPos);
			}
    			double ldX;
        	try{
			ldX=Double.parseDouble(pSLine.substring(1,liPos));
        		}
		catch(NumberFormatException leFormat)
			{
        		throw new ParseException("Double value required",1);
			}
        	if(lacData[0]=='-')
			ldX=-ldX;
        	// Y
		liStart=liPos;
		liPos++;
		if(liPos>=lacData.length)
			throw new ParseException("Syntax error",liPos);
        	while((lacData[liPos]!='-')&&(lacData[liPos]!='+'))
			{
			liPos++;
			if(liPos>=lacData.length)
				throw new ParseException("Syntax error",liPos);
			}
    		double ldY;
        	try{
			ldY=Double.parseDouble(pSLine.substring((liStart+1),liPos));
        		}
		catch(NumberFormatException leFormat)
			{
        		throw new ParseException("Double value required",(liStart+1));
			}
        	if(lacData[liStart]=='-')
			ldY=-ldY;
		// x2
		liStart=liPos;
		liPos++;
		if(liPos>=lacData.length)
			throw new ParseException("Syntax error",liPos);
        	while((lacData[liPos]!='-')&&(lacData[liPos]!='+'))
			{
			liPos++;
			if(liPos>=lacData.length)
				throw new ParseException("Syntax error",liPos);
			}
    			double ldX2;
        	try{
			ldX2=Double.parseDouble(pSLine.substring((liStart+1),liPos));
        		}
		catch(NumberFormatException leFormat)
			{
        		throw new ParseException("Double value required",(liStart+1));
			}
        	if(lacData[liStart]=='-')
			ldX2=-ldX2;
		// y2
		double ldY2;
        	try{
			ldY2=Double.parseDouble(pSLine.substring(liPos+1));
        		}
		catch(NumberFormatException leFormat)
			{
        		throw new ParseException("Double value required",(liPos+1));
			}
        	if(lacData[liPos]=='-')
			ldY2=-ldY2;
        	
		return(new Line2D.Double(ldX,ldY,ldX2,ldY2));
		}

	/**
	 * Modifie le plus possible la taille d'un rectangle (poRectangle) sans
	 * sortir de son rectangle parent (poContainer).
	 *
	 * @param poContainer Rectangle contnant.
	 * @param poRectangle Rectangle  modifier.
	 * @return le rectangle <b>poRectangle</b> modifi  l'intrieur de <b>poContainer</b>
	 *
	 */
	public static Rectangle2D growRectangle(Rectangle2D poContainer,Rectangle2D poRectangle)
		{
		// Keeps the width/height ratio and fills the container's full height, or its full width
		// when the height fit would be too wide. The position is clamped to 0 and the container
		// size, not to the container's x and y. Example: container 200x100 and a 20x20 rectangle
		// centred at (180,50) give (100,0,100,100).
		double ldRatio=poRectangle.getWidth()/poRectangle.getHeight();
		double ldContainerWidth=poContainer.getWidth();
		double ldContainerHeight=poContainer.getHeight();
		double ldNewWidth=(ldRatio*ldContainerHeight);
		if(ldNewWidth<ldContainerWidth)
			{
			// Centres the new width on the old centre, then pushes it back inside. Here 180-50=130
			// would end at 230, so x becomes 200-100=100.
			double ldNewX=poRectangle.getCenterX()-(ldNewWidth/2.0);
			if(ldNewX<0)
				ldNewX=0;
			else
				if((ldNewX+ldNewWidth)>ldContainerWidth)
					ldNewX=ldContainerWidth-ldNewWidth;
			poRectangle.setRect(ldNewX,0.0,ldNewWidth,ldContainerHeight);
			}
		else
			{
			// Example: a 40x20 rectangle in a 200x100 container has ratio 2. A width of 200 is not
			// below 200, so it becomes 200x100 at y = 50-50 = 0.
			double ldNewHeight=(ldContainerWidth/ldRatio);
			double ldNewY=poRectangle.getCenterY()-(ldNewHeight/2.0);
			if(ldNewY<0)
				ldNewY=0;
			else
				if((ldNewY+ldNewHeight)>ldContainerHeight)
					ldNewY=ldContainerHeight-ldNewHeight;
			poRectangle.setRect(0.0,ldNewY,ldContainerWidth,ldNewHeight);
			}
		return poRectangle;
		}
	}
