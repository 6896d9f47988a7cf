/*
 * Puts a TimeValueChart, built from the three TimeValue lists, in the centre of a 1000 by 600
 * window; the lists go straight to the chart.
 */
package frontoffice.Database.Reporting.Customer.Saller.Schicht;

import frontoffice.Util.TimeValue;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Preview window of the shift report: shows the TimeValueChart of the original quantity values,
 * the derived values and (optionally) the energy values.
 */
public class SallerChart extends JFrame
	{
	private static final long serialVersionUID = 4127716393406375322L;
	TimeValueChart chart=null;
	
	public SallerChart(ArrayList<TimeValue> list, ArrayList<TimeValue> calcList, ArrayList<TimeValue> workList)
		{
		super("Schicht Vorschau");
		chart=new TimeValueChart(list, calcList, workList);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(chart, BorderLayout.CENTER);
		// Closing disposes only this preview frame, so the window that opened it stays open.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setSize(1000, 600);
		// A null argument centres the window on the screen.
		setLocationRelativeTo(null);
		}
	}
