package baskets;

import com.indigo.base.Basket;
import com.indigo.base.BasketSymbolStatus;
import com.indigo.base.EditBSS;
import com.indigo.base.ReplaceData;
import com.indigo.base.Ticket;
import com.indigo.base.Wave;
import com.indigo.message.Execution;
import com.indigo.message.ZOrder;
import com.indigo.sahara.communicator.ZConnection;
import com.indigo.sahara.quotefeed.Quote;
import com.indigo.utils.Log;
import com.indigo.utils.QuoteProvider;
import com.indigo.utils.ScratchPad;

import ext.JustPrint;

import java.util.HashSet;
import java.util.Vector;

public class BNSBasketSymbolBase
{   
	/**
	 * Each row holds 26 values, the same count as the slices that GetSliceIndex divides the day
	 * into. Row 0 is all ones, and rows 4 to 10 repeat one profile that is highest at both ends
	 * and flat in the middle; the other rows vary.
	 */
	protected static double VWAPWeights[][] =
	{
		{1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1},
		{7.42,5.69,5.34,4.64,4.76,4.16,3.89,3.71,3.6,3.3,3.03,2.76,2.78,2.6,2.64,2.72,2.83,2.76,3.2,3.0,3.03,3.31,3.52,3.97,4.61,6.72},
		{13.77,7.81,7.2,6.04,5.53,4.38,4.16,3.5,3.18,3.43,2.83,2.64,2.65,2.23,1.99,2.25,2.04,1.85,2.07,2.19,2.3,2.27,2.59,2.94,3.48,4.68},
		{5.54,4.12,3.98,3.88,3.92,3.64,3.57,3.5,3.64,3.32,2.94,2.83,2.87,2.66,2.78,2.93,2.94,3.06,3.29,3.6,3.68,3.92,4.3,5.06,5.71,8.3},
		{5.17,4.83,4.48,4.14,3.79,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.79,4.14,4.48,4.83,5.17},
		{5.17,4.83,4.48,4.14,3.79,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.79,4.14,4.48,4.83,5.17},
		{5.17,4.83,4.48,4.14,3.79,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.79,4.14,4.48,4.83,5.17},
		{5.17,4.83,4.48,4.14,3.79,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.79,4.14,4.48,4.83,5.17},
		{5.17,4.83,4.48,4.14,3.79,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.79,4.14,4.48,4.83,5.17},
		{5.17,4.83,4.48,4.14,3.79,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.79,4.14,4.48,4.83,5.17},
		{5.17,4.83,4.48,4.14,3.79,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.45,3.79,4.14,4.48,4.83,5.17},
		{9.35,6.41,5.46,4.49,6.12,5.34,4.64,3.59,3.86,3.55,3.26,3.06,2.58,2.55,2.53,2.64,2.93,2.6,2.92,2.77,2.49,2.66,2.87,3.07,3.64,4.6},
		{11.68,6.45,5.44,5.15,3.82,4.14,4.04,3.38,2.94,2.73,2.82,2.23,2.78,2.36,2.64,2.25,2.27,2.48,2.26,2.84,3.01,3.12,3.47,3.78,5.25,6.67},
		{14.17,9.4,6.12,4.24,7.28,4.06,3.88,4.75,3.22,3.37,2.22,3.09,2.75,1.53,2.42,2.7,1.57,1.99,1.39,1.92,1.84,2.0,2.39,3.21,2.62,5.85},
		{10.62,6.6,7.88,5.79,4.87,4.43,4.37,3.73,3.63,3.09,3.07,2.54,2.73,2.63,2.22,2.37,1.96,1.94,2.34,2.47,2.26,2.42,2.58,3.08,4.44,5.93},
		{11.26,7.14,7.22,5.61,4.91,4.82,4.88,3.92,3.06,3.63,2.67,2.55,2.41,2.65,2.6,2.16,2.3,1.67,2.16,2.65,2.27,2.55,2.38,3.45,4.0,5.07},
		{8.15,6.6,5.65,5.02,5.36,4.76,4.57,3.73,4.24,3.12,3.05,2.6,2.75,2.62,2.56,2.47,2.62,2.67,3.11,2.97,3.0,3.09,3.04,3.28,4.04,4.93},
		{7.79,5.95,5.56,4.75,6.0,4.61,4.89,3.95,3.87,3.33,3.23,3.15,2.91,2.59,2.75,2.61,2.83,2.9,3.1,2.82,2.75,2.71,2.76,3.06,3.74,5.39},
		{9.17,5.48,4.48,4.2,2.95,2.15,2.87,2.27,4.94,1.54,4.37,1.42,1.12,2.08,5.8,2.89,3.42,2.88,2.94,4.83,3.83,5.66,2.15,4.53,4.31,7.74},
		{9.8,5.75,5.69,4.78,6.42,4.85,4.42,3.8,3.8,3.44,3.56,3.08,2.56,2.36,2.71,2.22,2.67,2.76,3.02,2.89,2.59,2.52,2.66,2.8,3.57,5.26},
		{10.22,8.18,7.48,5.54,5.59,4.68,4.05,3.83,3.48,2.87,2.93,2.53,3.27,2.46,1.81,2.54,2.47,2.68,2.4,2.48,3.06,2.25,2.1,2.67,3.42,5.01},
		{7.29,6.29,5.09,5.3,4.83,3.78,4.47,3.76,3.27,3.19,2.99,2.78,2.74,2.36,2.59,2.7,2.99,2.7,3.34,3.24,4.04,3.49,3.24,3.75,4.37,5.38},
		{7.12,4.64,5.28,4.3,4.78,3.76,4.85,3.24,4.06,3.42,3.18,3.78,3.1,2.86,2.66,2.49,3.14,2.94,3.6,2.92,3.01,3.82,2.96,3.57,4.63,5.88},
		{11.38,8.55,7.64,6.37,5.5,5.23,4.46,3.42,2.89,2.96,2.65,2.49,2.43,2.69,2.28,2.61,2.41,1.81,1.79,2.53,2.58,2.16,2.75,2.74,2.88,4.82},
		{8.10,6.01,5.67,4.65,6.0,4.85,4.21,3.41,3.62,3.55,3.2,2.78,2.65,2.14,2.39,2.72,3.04,2.71,3.13,3.12,2.78,3.34,3.62,3.15,3.85,5.33},
		{9.79,7.03,5.88,4.81,5.25,4.35,4.35,3.35,3.84,3.16,3.11,2.63,2.75,2.25,2.14,2.15,2.39,2.47,2.82,2.73,2.86,2.83,3.26,3.62,4.36,5.84},
		{10.69,7.6,6.16,5.56,5.29,4.98,4.06,3.03,3.32,2.74,3.14,2.38,2.1,2.18,2.22,2.74,2.24,2.42,2.46,2.44,2.69,2.87,2.7,3.66,4.9,5.42},
		{10.55,6.58,5.79,5.03,6.84,4.95,4.07,3.86,3.22,3.07,2.34,2.44,3.02,2.26,2.61,2.35,2.35,2.54,2.91,3.03,2.7,2.72,3.3,3.36,3.52,4.62},
		{8.26,5.12,4.51,4.33,4.29,4.28,4.68,3.56,3.22,3.8,3.27,2.86,3.17,2.47,2.96,2.38,3.29,2.84,3.21,2.68,2.82,3.06,3.49,4.57,4.63,6.22},
		{7.41,5.67,5.64,4.57,4.12,4.64,3.44,3.16,3.34,2.89,3.37,3.22,2.68,2.78,2.85,2.79,2.6,3.33,3.09,2.75,3.42,3.61,3.64,3.86,4.99,6.16},
		{7.53,5.15,5.17,4.68,4.09,4.06,3.71,3.67,3.08,3.41,2.83,3.12,3.33,2.84,2.64,2.43,3.44,3.05,3.03,2.89,3.39,3.17,3.95,4.16,5.34,5.84},
		{10.09,7.2,6.52,5.58,4.7,4.65,4.89,3.63,2.99,4.05,2.87,2.32,2.76,3.0,2.33,3.01,2.51,2.38,2.84,2.43,2.35,2.73,2.83,3.14,3.37,4.83},
		{9.72,5.11,5.03,4.29,5.27,4.63,3.87,3.73,3.09,3.06,3.75,2.57,2.78,2.74,2.74,2.34,2.67,2.8,3.25,2.98,3.01,2.88,3.67,3.56,4.86,5.6},
		{8.32,6.29,5.73,5.12,4.61,4.03,3.85,3.36,2.86,2.73,2.53,2.74,2.81,2.63,2.91,2.58,2.9,2.34,2.75,2.81,3.12,3.73,3.98,4.03,5.1,6.13},
		{8.94,4.85,5.02,3.98,4.81,4.41,4.77,3.88,3.2,3.58,2.88,2.73,2.34,3.16,2.65,3.04,3.2,2.7,3.15,2.76,3.09,3.31,3.58,3.88,4.23,5.87},
		{6.88,5.12,5.15,4.51,4.68,4.72,4.06,4.36,3.31,2.74,3.37,3.08,3.26,3.02,2.55,2.52,2.54,2.48,3.45,2.76,2.9,3.23,3.03,3.63,5.23,7.42},
		{6.54,5.59,4.84,5.21,5.57,4.49,4.51,3.7,3.76,3.41,3.5,3.29,2.91,2.58,2.82,2.54,3.07,2.87,3.23,3.27,3.44,2.93,2.94,3.29,4.11,5.6},
		{7.85,5.38,5.04,4.61,4.56,4.3,4.28,4.0,3.7,2.69,3.05,2.67,3.11,2.75,2.66,2.65,2.92,3.03,3.14,2.8,3.09,2.98,3.08,3.98,5.14,6.55},
		{10.67,5.54,6.74,5.76,4.64,3.72,3.58,3.38,2.74,3.46,3.88,2.4,2.97,2.88,2.51,3.39,1.87,2.16,1.85,2.04,2.28,1.28,3.01,2.8,4.02,10.41},
		{9.64,7.08,6.72,5.12,5.13,4.65,4.45,3.45,3.85,3.05,2.98,2.43,2.86,2.9,2.85,2.92,2.11,2.13,2.51,2.28,2.2,3.23,3.47,3.23,4.51,4.23},
		{10.85,7.31,6.0,4.99,4.38,3.47,3.94,3.44,3.06,3.01,3.09,2.74,2.46,2.38,2.76,2.55,3.36,2.49,3.03,2.96,2.87,2.57,2.7,3.29,3.78,6.51},
		{7.91,6.25,5.67,4.74,4.57,4.37,4.7,3.57,3.02,3.89,3.04,2.76,3.1,3.15,2.4,2.94,2.53,2.43,2.57,2.36,3.04,2.98,3.21,3.73,4.66,6.41},
		{5.86,4.96,5.51,3.64,3.69,3.48,3.48,4.2,3.47,3.08,3.81,3.38,2.71,2.56,2.56,3.16,3.24,3.58,2.69,3.08,2.45,3.1,4.75,3.7,5.91,7.99},
		{7.08,5.38,6.11,4.34,4.47,3.15,4.27,3.62,2.81,3.09,2.73,2.72,3.23,2.47,2.69,2.51,3.0,2.98,3.29,3.45,4.27,3.27,3.29,3.99,5.07,6.72},
		{7.47,5.27,4.5,3.88,4.71,3.69,4.03,3.99,3.4,2.75,4.01,2.56,2.92,2.65,2.63,2.57,2.82,3.23,3.05,3.04,3.16,3.58,3.87,4.36,5.48,6.39},
		{9.46,7.05,5.22,5.55,5.42,4.21,4.05,3.69,2.93,3.27,3.31,2.67,2.79,2.21,2.66,2.38,2.47,2.61,3.0,2.54,3.05,3.38,2.99,3.22,4.67,5.21},
		{7.33,7.03,6.48,5.63,5.26,5.41,5.12,4.42,3.28,3.53,3.33,3.61,3.49,2.71,3.0,2.64,2.3,1.96,2.34,2.21,2.38,2.79,2.53,2.56,3.69,5.0},
		{7.34,8.78,5.86,5.71,4.99,4.05,3.45,3.74,3.99,3.75,2.88,2.56,3.09,2.46,1.85,2.11,2.68,1.73,3.0,2.4,2.79,3.0,3.25,3.53,4.65,6.35},
		{7.34,5.23,4.57,4.47,4.5,4.71,5.09,4.27,3.23,3.49,3.49,2.21,2.21,2.36,2.99,2.69,3.13,2.95,3.84,3.48,2.71,3.61,2.93,3.76,4.31,6.46},
		{4.82,4.3,4.44,4.6,4.37,3.8,4.88,5.93,3.23,3.52,2.64,2.49,2.66,2.76,2.35,2.66,3.2,3.02,4.4,3.04,3.09,3.51,3.43,4.16,5.6,7.12},
		{11.21,6.92,5.58,5.98,5.63,5.06,5.34,4.18,3.64,3.08,2.8,2.35,2.7,3.01,2.21,2.26,1.74,1.52,2.65,2.45,2.81,2.53,2.78,2.81,4.17,4.57},
		{6.9,4.91,5.49,4.79,5.58,3.99,3.79,3.16,4.3,4.06,3.04,2.05,2.53,2.53,2.75,2.25,2.95,2.47,2.81,2.87,4.08,3.68,3.62,2.93,6.0,6.45},
		{6.48,4.71,4.98,4.11,4.98,5.04,4.4,3.54,3.86,4.16,3.09,2.87,2.89,3.14,2.79,2.45,2.75,2.53,2.99,2.93,2.75,2.79,3.34,3.35,5.17,7.92},
		{6.87,4.55,5.56,4.79,4.82,4.23,4.45,4.85,3.44,3.93,3.38,2.59,2.69,2.34,2.27,3.04,2.85,3.36,3.32,2.68,2.6,3.52,3.06,4.09,4.53,6.19},
		{11.57,7.19,7.27,5.67,6.66,4.91,4.16,2.93,3.2,3.21,2.34,2.26,3.08,3.55,2.09,2.74,1.59,1.4,2.2,2.42,1.74,1.99,3.55,3.68,3.62,4.98},
		{7.48,5.69,5.63,4.68,4.6,5.63,4.66,3.8,3.57,3.15,3.14,2.57,2.94,2.55,2.85,2.43,3.03,2.87,3.07,2.82,3.14,3.14,3.27,3.4,4.48,5.38},
		{13.8,6.34,5.65,4.22,5.09,4.31,4.77,3.58,3.16,3.32,3.09,2.53,2.12,2.2,2.39,2.63,2.56,2.22,2.8,2.29,2.82,3.02,2.71,3.5,3.46,5.41},
		{6.79,5.69,5.07,4.12,4.66,3.97,4.13,2.82,3.7,3.66,2.89,2.27,2.64,2.95,2.91,2.49,2.88,2.74,3.36,3.41,3.54,3.07,3.55,4.27,5.75,6.69},
		{12.1,6.02,6.52,6.41,5.91,5.12,4.32,3.45,4.22,2.98,2.62,3.14,2.49,2.74,2.51,2.43,2.38,1.83,1.98,2.19,2.17,2.19,2.14,2.82,3.6,5.71},
		{6.45,4.82,4.94,4.82,4.6,4.71,3.76,3.82,2.92,3.49,3.19,2.49,2.43,3.07,2.03,2.5,3.18,2.62,2.8,3.34,3.54,3.52,3.34,3.61,6.42,7.59},
		{7.28,5.72,4.99,4.34,4.39,4.36,4.02,3.11,3.3,2.82,3.35,2.82,2.66,3.03,4.08,3.12,2.76,2.51,2.76,3.21,3.55,3.01,2.93,4.44,5.37,6.08},
		{6.14,4.5,3.76,3.6,4.43,3.36,4.07,3.49,3.34,3.75,3.12,2.58,2.85,3.24,2.77,2.6,2.88,3.48,3.41,3.79,2.87,3.33,3.69,4.58,4.87,9.5},
		{7.27,4.21,4.26,3.85,4.32,3.77,4.64,3.53,3.55,3.4,3.11,2.72,3.3,2.67,2.92,3.11,3.56,3.44,3.15,2.98,3.58,3.37,3.62,4.01,4.58,7.06},
		{6.78,5.11,5.7,4.09,5.34,4.89,3.84,3.97,3.23,3.89,3.84,2.75,2.7,3.49,3.23,2.66,2.73,2.42,3.02,2.51,2.62,3.03,3.15,3.32,4.56,7.13},
		{8.12,4.31,5.15,3.82,4.91,3.52,3.45,3.23,3.39,3.19,3.0,2.22,3.71,2.68,2.79,2.7,3.63,3.02,3.49,3.24,3.21,3.21,3.26,3.3,5.35,8.11},
		{9.59,5.65,5.88,3.82,5.3,3.24,3.51,3.32,3.78,2.83,3.37,2.34,2.23,2.21,2.53,2.57,3.9,2.85,2.72,2.99,2.83,3.58,3.14,4.58,5.01,6.23},
		{4.83,3.09,3.09,3.08,3.44,3.89,3.69,3.76,4.33,3.52,3.14,2.72,3.03,2.97,2.92,2.92,3.56,3.99,3.97,3.54,4.36,4.29,5.31,4.26,5.35,6.97},
		{12.89,4.7,5.05,3.43,4.95,3.84,3.4,2.85,3.04,2.93,3.57,2.55,1.79,2.27,1.52,2.38,2.34,2.11,2.5,4.09,3.7,2.74,3.29,4.54,5.7,7.83},
		{7.43,6.3,6.61,4.81,4.88,3.84,4.24,3.5,3.37,3.33,3.27,2.37,2.62,2.6,2.61,2.39,2.94,2.41,2.62,3.27,3.52,3.05,3.44,3.13,4.53,6.89},
		{6.79,6.37,6.83,5.47,5.89,5.06,5.28,3.8,3.97,3.18,3.61,3.5,2.83,3.16,2.33,2.25,2.48,2.03,3.4,2.43,3.02,2.04,2.07,2.64,3.69,5.89},
		{8.02,4.56,4.97,3.87,5.1,5.93,4.49,6.2,3.92,3.16,3.21,3.1,2.04,2.47,2.32,2.37,3.07,2.88,3.01,2.78,2.92,3.19,3.3,3.24,4.35,5.54},
		{9.61,6.05,4.8,4.46,4.97,3.85,3.56,3.62,3.51,2.97,3.21,2.43,2.44,2.89,2.3,2.41,3.25,3.38,4.14,3.17,3.0,3.69,3.81,4.3,3.41,4.75},
		{7.61,4.91,4.98,3.67,5.12,4.29,4.58,4.9,3.89,4.06,3.23,2.7,2.94,2.94,2.69,3.02,3.2,2.37,3.67,3.51,2.94,3.84,3.6,3.37,3.4,4.57},
		{4.77,4.52,5.57,4.44,4.91,3.12,3.65,4.36,4.81,3.54,3.16,2.44,2.4,4.19,3.26,2.58,2.61,3.49,3.07,3.19,3.92,2.88,3.88,3.62,4.15,7.49},
		{7.84,5.12,5.21,3.92,4.29,3.76,3.59,3.61,4.17,2.74,3.36,2.53,2.97,2.37,3.09,2.44,2.73,3.21,3.65,2.95,3.32,3.51,3.91,4.0,4.63,7.07},
		{7.94,4.5,6.11,6.29,4.31,3.09,4.39,3.14,3.94,3.28,2.47,2.76,3.41,2.18,2.39,2.66,2.72,2.24,3.2,3.21,3.17,2.69,4.1,3.95,5.63,6.25},
		{7.04,6.76,4.48,4.4,7.5,4.2,4.24,3.16,3.82,3.68,3.56,2.76,2.33,2.42,2.3,2.34,2.89,2.55,3.12,2.99,2.67,3.23,3.03,4.12,4.18,6.22},
		{4.24,5.02,5.51,3.8,4.69,4.9,3.96,3.47,3.48,3.44,4.56,2.94,2.88,3.19,2.5,2.37,2.79,2.03,3.69,3.01,3.33,3.4,3.53,4.96,5.76,6.57},
		{3.85,3.33,4.49,3.94,4.32,3.31,3.32,4.22,3.75,3.37,3.58,2.8,2.51,3.54,3.92,3.22,2.72,2.96,3.53,3.0,4.09,4.38,4.86,4.46,5.44,7.1},
		{6.88,3.95,3.45,3.56,4.42,5.27,3.25,3.66,3.75,3.31,3.29,3.4,2.67,2.82,2.36,3.1,2.32,4.39,3.14,4.34,4.31,3.16,3.61,4.51,4.69,6.36},
		{8.57,4.7,5.31,4.38,4.93,4.3,3.89,4.64,3.62,3.39,2.81,3.16,2.3,3.04,2.79,2.38,2.48,2.41,2.68,2.79,2.96,3.09,3.62,3.92,5.25,6.6},
		{5.56,4.69,5.06,3.88,4.68,5.59,4.7,3.75,2.89,2.65,4.03,2.62,2.89,3.47,1.88,3.08,2.93,2.73,3.65,2.75,3.3,4.56,3.35,4.36,3.81,7.13},
		{7.82,5.22,5.83,4.87,7.95,5.23,5.68,2.73,2.98,2.65,3.36,2.54,2.97,1.8,1.93,1.59,2.06,3.0,3.25,3.39,2.15,2.64,3.95,3.5,4.44,6.48},
		{5.51,5.69,4.09,4.18,5.69,3.93,3.94,3.9,3.29,3.72,2.68,2.56,2.14,2.61,2.62,2.95,3.01,2.5,3.01,2.59,3.12,3.82,4.57,4.91,5.67,7.33},
		{9.08,5.49,4.33,5.87,5.56,5.2,3.52,3.27,3.14,2.53,2.33,2.53,3.19,1.92,2.58,2.7,1.97,3.16,2.6,4.04,2.47,3.21,2.91,4.28,5.49,6.63},
		{9.16,5.61,4.81,4.44,5.01,4.46,4.13,3.33,3.93,3.76,2.44,3.18,2.93,2.82,2.68,2.7,2.88,3.07,2.84,2.75,3.1,2.79,3.19,4.25,3.7,6.02},
		{9.49,4.78,4.56,4.14,4.3,3.04,3.7,3.16,2.95,3.17,2.93,2.8,2.85,2.99,2.72,2.62,3.54,2.39,3.7,3.36,3.34,4.01,3.64,3.57,4.77,7.47},
		{8.23,5.99,5.88,5.75,5.84,5.95,5.7,3.01,3.75,3.29,2.53,3.0,4.02,2.17,2.11,2.74,1.59,2.04,2.36,2.25,2.76,2.39,3.11,3.18,4.33,6.02},
		{7.58,5.28,5.06,4.66,5.92,4.12,4.11,3.53,3.95,3.08,3.09,2.28,2.65,2.48,2.57,2.81,2.67,3.03,3.48,3.32,2.83,2.82,3.45,3.84,4.9,6.49},
		{9.18,6.13,5.71,4.29,4.46,3.38,3.99,3.23,3.02,3.2,2.7,2.56,2.28,2.78,3.03,2.19,2.76,2.87,2.71,2.97,3.34,4.09,4.09,3.94,4.59,6.51},
		{4.75,3.01,3.63,4.0,3.77,4.38,4.06,3.64,4.79,2.88,3.7,3.13,2.77,2.94,2.67,3.04,3.76,3.6,2.98,3.67,3.82,4.06,4.5,3.89,4.94,7.62},
		{7.79,3.83,2.04,4.1,3.51,4.4,2.15,2.22,1.29,2.5,3.02,2.0,1.59,2.02,1.74,2.62,3.08,2.25,1.6,3.28,2.77,3.13,2.91,3.65,9.03,21.47},
		{7.58,7.94,9.26,5.1,5.7,4.86,5.61,4.26,3.16,2.62,2.5,3.18,2.43,2.31,2.25,2.83,2.55,2.22,2.49,2.13,1.64,2.74,2.6,2.72,3.71,5.62},
		{6.15,6.21,5.55,5.48,5.72,4.05,4.14,4.52,4.55,2.52,3.04,2.76,2.43,2.23,2.5,2.42,2.98,2.25,3.8,3.34,2.61,2.78,3.08,4.07,5.25,5.56},
		{7.62,6.72,5.85,4.86,5.88,4.59,4.88,5.1,4.05,2.68,2.8,2.93,2.75,2.64,3.54,3.14,2.34,2.16,2.78,2.62,2.25,2.7,2.6,2.41,4.28,5.82},
		{5.42,3.83,5.58,5.3,3.26,2.97,3.59,2.82,3.05,4.06,3.16,2.87,2.78,3.45,2.45,2.85,3.77,2.74,3.23,2.89,3.57,4.48,5.1,4.3,5.68,6.82},
		{9.86,6.12,4.77,4.89,4.75,4.55,5.02,4.23,4.18,3.25,3.6,2.84,2.4,2.91,2.49,2.29,2.4,2.66,2.81,2.15,3.16,2.64,3.04,2.86,4.12,6.0},
		{6.12,5.39,4.19,3.8,4.41,3.84,4.31,3.43,3.48,3.59,2.6,3.25,2.42,3.4,2.64,3.05,3.47,2.88,4.18,4.67,3.45,3.47,3.82,3.48,4.92,5.73},
		{10.88,5.89,5.86,6.0,4.73,5.15,5.1,3.45,3.93,3.25,2.45,2.76,2.69,2.79,2.31,2.69,2.03,1.82,2.54,1.83,2.8,1.9,3.61,3.67,4.24,5.65},
		{12.01,5.93,7.4,6.6,5.41,4.55,3.83,3.74,3.85,4.21,2.68,2.52,2.89,2.65,1.99,2.43,1.99,2.08,1.79,2.69,1.81,2.43,3.08,2.91,3.77,4.75},
		{11.81,7.98,7.04,6.18,4.36,5.33,5.4,3.66,2.95,3.96,2.54,2.27,1.75,2.04,2.47,2.33,2.81,1.45,1.67,1.72,2.27,2.44,2.91,3.23,3.59,5.84},
		{6.09,4.96,4.16,4.36,3.65,3.15,3.43,3.88,3.1,4.26,3.86,2.86,3.9,2.96,2.49,3.34,3.13,2.81,2.61,3.52,3.6,2.5,3.51,3.99,4.77,9.11},
		{5.52,4.83,5.22,4.52,5.42,4.98,4.11,4.85,3.23,4.03,3.81,3.51,2.69,2.74,2.55,2.45,2.75,2.61,2.64,4.17,4.33,2.11,3.28,3.31,3.5,6.84},
		{5.99,4.73,4.8,4.45,4.92,3.98,4.17,3.57,3.52,3.28,3.63,2.84,2.89,3.27,3.07,2.72,2.98,3.4,3.56,3.06,3.05,3.45,3.77,3.58,4.64,6.65},
		{4.72,4.56,4.79,6.79,4.18,4.57,3.83,3.4,3.38,3.21,3.53,2.12,2.49,4.55,3.59,2.1,2.75,2.71,3.24,2.95,3.42,3.17,4.48,3.23,5.02,7.22},
		{7.4,4.32,3.43,3.39,4.03,5.4,6.45,2.71,3.44,1.92,2.86,3.07,1.11,2.1,2.93,2.17,2.0,3.49,3.19,3.28,2.18,4.74,3.47,6.23,5.68,9.01},
		{11.13,6.82,6.21,6.14,5.56,4.51,4.81,4.66,4.52,3.54,3.41,3.42,2.86,2.28,2.48,2.19,1.57,1.67,1.97,2.96,2.29,2.24,2.25,2.63,3.24,4.63},
		{5.49,6.01,4.77,4.37,4.2,4.28,3.98,3.24,3.9,2.91,3.29,2.95,3.18,3.73,3.05,3.27,3.15,2.63,2.46,3.53,2.98,3.45,3.63,4.21,5.06,6.32},
		{6.66,4.36,4.53,4.54,5.09,3.94,3.42,3.73,3.51,3.11,3.41,2.67,3.22,2.52,2.75,3.05,3.37,2.35,3.45,3.42,3.86,3.5,3.91,3.94,4.34,7.34},
		{9.74,3.94,3.08,4.57,4.09,2.66,3.24,3.97,3.31,4.04,3.74,3.34,3.05,2.67,2.43,2.36,2.11,3.75,3.84,3.89,2.69,4.21,3.01,4.73,3.92,7.65},
		{8.69,5.05,4.97,5.98,3.37,5.81,4.84,3.73,3.7,4.02,2.54,3.53,2.5,3.3,2.15,2.48,2.9,1.97,1.97,3.35,2.09,3.26,2.33,3.29,4.33,7.86}
	};
	/**
	 * Ten entries, so any index must stay in 0 to 9; the values lie between 1 and 8.
	 */
	protected static int aggrStep[] = {1, 1, 1, 2, 2, 3, 6, 2, 7, 8};
	
	/**
	 * A 10 by 10 grid, so both indexes must stay in 0 to 9. It is symmetric (row i equals column
	 * i), its values never decrease along a row or down a column, its last row is all 8s, and the
	 * value 5 never appears.
	 */
	protected static int povAggr[][] =
	{
		{1,1,1,2,2,3,3,6,7,8},
		{1,1,2,2,3,3,4,6,7,8},
		{1,2,2,3,3,4,4,6,7,8},
		{2,2,3,3,4,4,6,6,7,8},
		{2,3,3,4,4,6,6,7,7,8},
		{3,3,4,4,6,6,7,7,7,8},
		{3,4,4,6,6,7,7,7,8,8},
		{6,6,6,6,7,7,7,8,8,8},
		{7,7,7,7,7,7,8,8,8,8},
		{8,8,8,8,8,8,8,8,8,8}		
	};
	
	public String basketID;	
	public String symbol;
	/**
	 * Key of the form basketID%symbol built from the untrimmed inputs; fb prefixes every
	 * ScratchPad key with it, and the alert and trace text uses it to name this symbol.
	 */
	public String compKey;	
    /**
     * Status record for this symbol; the constructor reads the basket and side from it and IsHeld
     * polls its hold flag, so it has to be non-null when the object is built.
     */
    public BasketSymbolStatus bss;
    public Basket bskt;
    /**
     * Wave returned by the latest executeWave in NewOrder or fillItHere. ReplaceOrder(Quote,
     * double) and ReplaceOrder(Quote) look only at the open orders of this wave, while the
     * ID-based cancel and replace search all of the basket's waves.
     */
    public Wave wave;
    public String usr;
    /**
     * Running counts of sent, replaced and cancelled orders, each bumped right after its call on
     * the basket or ticket returns.
     */
    public volatile long iNew = 0;
    public volatile long iReplace = 0;
    public volatile long iCancel = 0;
    /**
     * Set by Start and cleared by Stop. NewOrder(long, double, int) and ReplaceOrder(int, double)
     * do nothing while it is false, but the quote-driven NewOrder, the quote-driven replace paths
     * and both CancelOrder methods do not test it.
     */
    public volatile boolean bActive = false;
    public int algo = BNSUtil.BNS_NO_ALGO;
    /**
     * Upper bound for SetAggrParams; 0 means no cap, because SetAggrParams applies it only when
     * positive. SetMaxAggr keeps it between 0 and BNS_AGGR_LIFT_ALL.
     */
    public int maxAggr = BNSUtil.BNS_AGGR_PASSV_NODROP;
    public long curTarget = 0;
    /**
     * Fraction from 0 to 1, set by SetManualTargetPct from a percent string.
     */
    public double targetPct = 0.00;
    /**
     * Written as hour, minute and second digits, the same form that the SetStartTime and
     * SetEndTime bounds use; the constructor converts both to seconds.
     */
    public final long mktOpen = 93000;
    public final long mktClose = 160300;
    /**
     * Level that every replace decision switches on. SetAggrParams compares against it to decide
     * whether to reset hasOnce but does not write it.
     */
    public int aggrNow = BNSUtil.BNS_AGGR_NO;
    /**
     * Set true by each successful send and by the single move of a once-only level; cleared by a
     * cancel, by SetAggrParams on a level change and by ResetHasOnce. Because a send sets it, a
     * once-only level cannot reprice a freshly sent order until one of those clears it.
     */
    public boolean hasOnce = false;
    public double lastLotPx = 0.0;
    public double curPxLmt = 0.0;
    /**
     * Time of the last send, in the units that BNSUtil.currentTimeSeconds returns.
     */
    public long orderSentTime = 0;
    public double maxVolPct = 0.00;
    /**
     * Each volume or VWAP value is paired with a flag. Its setter stores a non-negative number
     * with the flag true, or -1 with the flag false when the input is negative or unparsable.
     */
    public boolean isVolStartSet = false;
    public long volStart = -1;
    public boolean isVWAPStartSet = false;
    public double vwapStart = -1;
    public boolean isVolEndSet = false;
    public long volEnd = -1;
    public boolean isVWAPEndSet = false;
    public double vwapEnd = -1;
    public boolean isVolEndRecSet = false;
    public long volEndRec = -1;
    public boolean isVWAPEndRecSet = false;
    public double vwapEndRec = -1;
    /**
     * Clamped by SetStartTime to hour, minute and second digits; startTimeSecs holds the same time
     * converted by BNSUtil.convertTimeToSeconds, and the end pair works the same way.
     */
    public long startTime = 0;
    public long startTimeSecs = 0;
    public long endTime = 0;
    public long endTimeSecs = 0;
    /**
     * Kept in 0 to 110 by SetDistType, which maps out-of-range input to 0 rather than to the
     * nearest bound.
     */
    public int distType = 1;
    /**
     * Seconds, kept in 30 to 3600 by SetSliceDuration.
     */
    public int sliceDuration = 300;
    /**
     * Set by SetCurAggr. After a once-only level has acted, NewOrder(long, Quote) and the replace
     * paths drop it to BNS_AGGR_PASSV_NODROP and write 2 into the symbol's UDF13 through EditBSS.
     */
    public int curAggr = BNSUtil.BNS_AGGR_NO;
    /**
     * mktOpen and mktClose converted to seconds; GetSliceIndex and GetCurrentSliceIndex measure
     * time from open930.
     */
    public long open930 = 0;
    public long close1600 = 0;
    public long orderVol = 0;
    public double orderVWAP = 0;
    /**
     * Side code taken from bss. Codes 1, b and 3 count as a buy in every pricing and replace test,
     * and any other code counts as a sell; the log labels in NewOrder and doReplaceOrder test only
     * for 1.
     */
    public String side;
    /**
     * When true, both NewOrder overloads send side code 5 as 6; other side codes pass through
     * unchanged.
     */
    public boolean sse = false;
    /**
     * Share lot that DetermineOrderSize rounds to. It has to stay positive because roundLot
     * divides by it, and SetLotSize enforces that.
     */
    public long lotSize = 100;
    /**
     * Ticks per price unit rather than the tick itself: with 100, round, roundDn and roundUp work
     * in steps of 0.01.
     */
    public long tickSize = 100;
    /**
     * Wall-clock second of the last order action, set by ResetDelay and read by IsDelayEnough.
     */
    public long lastProcTime = 0;	
    /**
     * Seconds between processing steps and between drop-back counts. SetProcDelay keeps it at 5 or
     * more; the initial value is 7.
     */
    public long procDelay = 7;
    /**
     * Chooses how DetermineOrderPx offsets from the quote, and SetAggrParams sets it together with
     * pegParam. Depending on pegOption, pegParam is an absolute price offset, a fraction of the
     * bid or ask, or a fraction of the spread.
     */
    public int pegOption = BNSUtil.BNS_PEG_NO;
    public double pegParam = 0;
    /**
     * Client and firm price limits, where zero means none. For buys minPx treats them as ceilings,
     * and for sells maxPx treats them as floors.
     */
    public double clntPxLmt = 0;
    public double firmPxLmt = 0;
    /**
     * Size bounds for DetermineOrderSize. A maxOrdSize of 0 turns off the splitting of large
     * remainders, and minOrdSize sets the floor of a randomized slice.
     */
    public long maxOrdSize = 2000;
    public long minOrdSize = 100;
    /**
     * Quoted-size threshold that selects the join branches of the replace logic. A value of 0
     * disables them, because every test first requires it to be positive.
     */
    public long minJoinSize = 100;
    public int smallLvsFactor = 3;
    public long maxFloor = 0;
    /**
     * Fraction from 0 to 1. DetermineOrderSize shaves off up to this share of the range between
     * the minimum size and maxOrdSize.
     */
    public double randomSizeRatio = 0.30;
    /**
     * Probability from 0 to 1 that a new order of at least one lot carries Y instead of N in user
     * field 9962.
     */
    public double randomAnonRatio = 0.00;
    public String acctID = "";
    public String umir = "";
    /**
     * Number of procDelay-spaced checks that IsDropBackDelayEnough must count before it returns
     * true. lastDropBackDelay is the earliest second at which the next check counts, and
     * dropBackDelayCount is the number counted since the last ResetDelay or true result.
     */
    public long dropBackDelay = 3;
    public long lastDropBackDelay = 0;
    public long dropBackDelayCount = 0;
    /**
     * Copied into Rule80A on every new order; SetProClient maps its input to A, P or I.
     */
    public String proClient = "A";
    /**
     * When true, DetermineOrderPx moves an order smaller than mgfSize that is priced strictly
     * inside the spread back to the bid for buys or to the ask for sells. Only SetProClient turns
     * it on.
     */
    public boolean mgfOverride = false;
    public long mgfSize = 2000;
    /**
     * SetAgeFlex replaces non-positive input with 1800, not with this initial 300; volFlex is kept
     * in 0 to 1 by SetVolFlex.
     */
    public long ageFlex = 300;
    public double volFlex = 0.05;
    public long ignoredVol = 0;
    /**
     * Route string. When it starts with the four-character prefix that NewOrder tests, createOrder
     * receives the prefix without its colon and ExDestination receives the rest; otherwise both
     * use Simulator.
     */
    public String destination = "BLZ:TSES";	
	protected static JustPrint  jp = JustPrint.getInstance();
	public boolean bPennyStockAdjusted = false;
	/**
	 * Bare order-ID strings registered through existingOrder, guarded by _orderLock.
	 */
	private HashSet openOrderStore = null;
	/**
	 * Keys of the form basketID:symbol:orderID with trimmed parts, added by setTicketFilled and
	 * guarded by _filledOrderLock.
	 */
	private HashSet filledOrCancelledOrders = null;
	/**
	 * Trimmed basketID:symbol prefix shared by isOrderFilledOrCancelled and setTicketFilled, so
	 * both build identical keys.
	 */
	private String token  = null;
	/**
	 * Each set has its own lock object, so register checks and fill checks never block each other.
	 */
	private Object _orderLock = null;
	private Object _filledOrderLock = null;
	
	/**
	 * Delimiters for generateTicketsMsgs: each field is written as <name=value>, and each ticket
	 * as <Ticket followed by its fields and a closing >.
	 */
	private String itemStartTag  = "<";
	private String itemEndTag    = ">";
	/**
	 * Exec-type codes that fillItHere accepts after parsing the execution's exec type as an
	 * integer.
	 */
	private int filled = 2;
	private int partial_filled = 1;
	
	/**
	 * Reads the basket, the side and the current user's sub-ID immediately, so it needs a non-null
	 * bss with a basket and a live ZConnection. The trimmed and untrimmed keys are built once
	 * here, so later lookups don't rebuild them.
	 */
	public BNSBasketSymbolBase(String basketID, String symbol, BasketSymbolStatus bss)
    {
	  this.basketID = basketID;
	  this.symbol = symbol;	
      this.bss = bss;
      this.bskt = bss.getBasket();
      this.side = this.bss.getSide();
      // Example: basketID B1 and symbol XYZ give B1%XYZ.
      this.compKey = new StringBuffer().append(basketID).append("%").append(symbol).toString();
    
      this.open930 = BNSUtil.convertTimeToSeconds(mktOpen);	
      // The close time in seconds comes from mktClose, 16:03.
      this.close1600 = BNSUtil.convertTimeToSeconds(mktClose);
      // Cached at construction; SetDestination reads the sub-ID again into a local variable of the
      // same name instead of using this field.
      this.usr = ZConnection.getInstance().getUserProfile().getSubId();
      
      openOrderStore = new HashSet();
      openOrderStore.clear();
      
      filledOrCancelledOrders = new HashSet();
      filledOrCancelledOrders.clear();
      
      // Example: " B1 " and "XYZ" give B1:XYZ, so fill keys ignore stray spaces that compKey
      // keeps.
      token = new StringBuffer(this.basketID.trim()).append(":").append(this.symbol.trim()).toString();
      _orderLock = new Object();
      _filledOrderLock = new Object();
    }
    
    /**
     * The body is empty, so every msg call in this class, including the cancel and replace traces
     * and the swallowed-exception notes, produces no output unless a subclass overrides it.
     */
    public void msg(String m)
    {
    }
    
    /**
     * Builds the same trimmed key that setTicketFilled stores, so ID 42 for XYZ in basket B1 is
     * looked up as B1:XYZ:42. The read happens under _filledOrderLock.
     */
    public boolean isOrderFilledOrCancelled( int orderID)
    {
    	StringBuffer sb = new StringBuffer(token);
    	sb.append(":").append(String.valueOf(orderID));
    	String key = sb.toString();
    	boolean val = false;
    	synchronized(_filledOrderLock)
    	{
    		val = filledOrCancelledOrders.contains(key);
    	}
    	
    	return val;
    }
    
    /**
     * Returns true only when orderID is already in openOrderStore. When the ID is absent and
     * isAddOrder is true, it records the ID and still returns false, so the first call registers
     * and a later call reports the ID as existing. With isAddOrder false the store is never
     * changed.
     */
    public boolean existingOrder(int orderID,boolean isAddOrder)
    {
    	String key = String.valueOf(orderID);
    	boolean val = false;
    	
    	synchronized(_orderLock)
    	{
    		val = openOrderStore.contains(key);
    	}
    	if(!val)
    	{
    		if(isAddOrder)
    		{
    			synchronized(_orderLock)
    	    	{
    	    		openOrderStore.add(key);   		
    	     	}
    		}
    		return false;
     	}
    	return true;
    }
    
    /**
     * Stores the key "basketID:symbol:orderID" that isOrderFilledOrCancelled looks up. A repeated ID
     * is ignored.
     */
    public void setTicketFilled( String orderID)
    {
    		String key = new StringBuffer(token).append(":").append(orderID).toString();
    		synchronized(_filledOrderLock)
    		{
    			if(!filledOrCancelledOrders.contains(key))
        		{
    				filledOrCancelledOrders.add(key);
        		}	
    		}
    		return;
    }
 
    
    /**
     * Empties both stores, each under its own lock. Afterwards existingOrder treats every ID as
     * new, and isOrderFilledOrCancelled reports every ID as unfinished.
     */
    public void clearTicketIDs()
    {
    	synchronized(_orderLock)
    	{
    		if(openOrderStore.size() >0)
    		{
    			openOrderStore.clear();
    		}
    	}
    	synchronized(_filledOrderLock)
    	{
    		if(filledOrCancelledOrders.size() >0)
    		{
    			filledOrCancelledOrders.clear();
    		}
    	}
    }
    
	/**
	 * Writes one tagged record for each ticket of this symbol in the given wave that carries an ID
	 * in user field 23001, was registered through existingOrder, is not awaiting an ack, and is
	 * typed AutoOrder. Returns null when the wave has no ticket list, when no ticket qualifies, or
	 * when any ticket throws; in the last case records already built are discarded.
	 */
	public String generateTicketsMsgs( Wave wave) 
	{
		
		StringBuffer message = new StringBuffer();
		int ticketSize = 0;

		Vector tickets = wave.getTickets( symbol);
		if(tickets == null)
		{
			return null;
		}
	    ticketSize = tickets.size();
	    for ( int i = 0; i < ticketSize ; i++) 
		{
	    	
	    	try
	    	{
	    		Ticket ticket = (Ticket)tickets.elementAt( i);
				if ( ticket != null)
				{
					ZOrder order = ticket.getOrder();
					String ticketType = order.getUserDefinedField(23000);
		            String ourAutoOrderTicketID = order.getUserDefinedField(23001);
                    
		            // Tickets without field 23001 are logged and skipped. NewOrder(long, Quote)
		            // never sets that field, so its orders never appear in this message.
		            if(ourAutoOrderTicketID == null)
		            {
		            	jp.dump("== not myOrder, skip, ticketID: " + basketID + ":" + symbol + ":" + "EmptyID");
		            }
		            else
		            {                   
		                        // A non-numeric ID throws here and ends the whole call with null
		                        // through the catch below.
		                        int ticketID = Integer.parseInt( ourAutoOrderTicketID);
		                        // Passing false only looks the ID up, so this loop never registers
		                        // a ticket; it reports only IDs that another existingOrder call
		                        // added.
		                        if ( existingOrder(ticketID,false))
		                        {                 
		                         
		                               // The type is compared only after the ID parses, so a
		                               // ticket with a numeric ID but a null type throws into the
		                               // catch and the call returns null.
		                               if ( !ticket.isPendingAck() && ticketType.equals("AutoOrder"))
		                                  {
		                                  	
		                                  	long currentLeaveQty = ticket.getLeavesShares();                             	
		                                  	long orderVolume = ticket.getOrderQty();
		                    				double orderPrice = ticket.getOrderPrice();		                    				
		                                    
		                                    // No leaves left marks the ID as filled for
		                                    // isOrderFilledOrCancelled, but the ticket is still
		                                    // reported below.
		                                    if (currentLeaveQty == 0)        	
		                                    {	
		                                      setTicketFilled(ourAutoOrderTicketID);					                                         	                                            	                                          	
		                                    }		
		                                    // Example record:
		                                    // <Ticket<id=42><OrderPrice=10.05><LeaveShrs=300><TotalShrs=500>>.
		                                    // Records for several tickets are joined with no
		                                    // separator.
		                                    message.append( itemStartTag).append( "Ticket");
		             		                message.append( itemStartTag).append( "id=").append( ourAutoOrderTicketID).append( itemEndTag);
		             		                message.append( itemStartTag).append( "OrderPrice=").append( orderPrice).append( itemEndTag);
		             		                message.append( itemStartTag).append( "LeaveShrs=").append( currentLeaveQty).append( itemEndTag);             
		             		                message.append( itemStartTag).append( "TotalShrs=").append( orderVolume).append( itemEndTag);
		             		                message.append( itemEndTag);
		                                  }	    				
		                               else
		                               {
		                            	   jp.dump("It is not My Auto Order, continue..., ticketID: " + basketID + ":" + symbol);	
		                               } 
				                  	
		                        }
		            }//else of if(ourAutoOrderTicketID == null)     
			    }
			
			}
	    	catch(Exception e)
	    	{
	    	e.printStackTrace();	
	    	return null;	
	    	}
	}
	    String returnMessage = message.toString();

	    // Nothing was written, so nothing qualified.
	    if(returnMessage.length() == 0)
	    {
	    	return null;
	    }
	    return returnMessage;
		
	}//generateTicketsMsg
	
	/**
	 * Hands the message and throwable to Log.debug under a fixed category name.
	 */
	public void alert( String message, Throwable t)
    {
      Log.debug( "BNSBasketSymbolAlgo", "", message, t);
    }
    
    /**
     * Publishes a value to ScratchPad under compKey|key; for example, key status for B1 and XYZ is
     * stored as B1%XYZ|status.
     */
    public void fb( String key, String value)
    {
      ScratchPad.put( new StringBuffer().append( this.compKey).append( "|").append( key).toString(), value);
    }
    
    /**
     * Same key scheme as the string overload; the value is stored boxed as a Double.
     */
    public void fb( String key, double value)
    {
      ScratchPad.put( new StringBuffer().append( this.compKey).append( "|").append( key).toString(), new Double( value));
    }
    
    
    /**
     * Mirrors a fill from another basket onto this symbol. Executions whose basket ID equals this
     * one return at once, and only exec types equal to filled or partial_filled go on. It then
     * sends an order on this basket for half the last shares at the last price to the PAPER
     * destination, and creates and executes a fill of that size and price on every ticket of this
     * symbol in the new wave.
     */
    public void fillItHere(Execution ex)
	{	    
	    if (ex.getBasketID().equals(basketID))
	      return;
	    
	    // A non-numeric exec type throws here, before the try, so the exception reaches the
	    // caller.
	    int execType = Integer.parseInt(ex.getExecType());
	    
	    jp.dump("== get here  in fillItHere == " + execType + " filled == " + filled + " partial == " + partial_filled);
	    
	    if (execType != this.filled && execType != this.partial_filled)
	      return;
	    
	    jp.dump("== get here  in fillItHere 2 == ");
	    
	    try
	    {
    	      
    	      double px = ex.LastPx;
    	      // Example: 301 last shares give 150.5, which the cast below truncates to 150; a
    	      // single share gives 0.
    	      double vol = (ex.LastShares/2.0);
    	      
    	      jp.dump("== before order price == " + px + " == size == " + vol);
    	      ZOrder order = ZOrder.createOrder(symbol, side, (long)vol, "2", px, "1", 2 , "PAPER");
    	      jp.dump("== order created  1 == ");
    	      // Overwrites the wave field, so later ReplaceOrder(Quote) calls inspect this wave's
    	      // open orders.
    	      wave = bskt.executeWave(order);    	    
    	      jp.dump("== order created  2 == ");
    	      Vector v = wave.getTickets(symbol);
              jp.dump("== ticket created  1 == " + v.size());
    	      for (int i=0; i<v.size(); i++)
    	      {
    	    	jp.dump("== order created  2 == " + i);
    	        Ticket tkt = (Ticket)v.elementAt(i);
    	        jp.dump("== order created  3 == " + v);
    	        // The fill reuses the truncated size and last price of the mirror order, so each
    	        // ticket in the wave is filled for that full size.
    	        Execution e = tkt.createFill(px,(long)vol,"CROSS",null);      	        
    	        jp.dump("== order created  4 == after createFill == ");
    	        tkt.execute(e);
    	        jp.dump("== order created  5 == after createFill == ");
    	        
    	      }
	    }
	    catch (Exception e)
	    {
	      jp.dump("=== exception in fillItHere === ");
	      e.printStackTrace();
	      
	    }
	}

    
    /**
     * Sends one limit order of the given size and price, tagged with clientOrderID in user field
     * 23001, which is the field that the ID-based cancel, replace and message methods match on.
     * Does nothing while held or inactive. A failure to build the order returns silently, and a
     * failure before or during executeWave goes to alert without touching the counters or delays.
     */
    public void NewOrder( long orderQty, double orderPrice, int clientOrderID)
    {
	      if ( IsHeld()) return;
	      if ( IsActive() == false) return;

	      ZOrder zo = null;

	      try 
	      {
	        zo = new ZOrder();
	        String exdest = "Simulator";
	        // createOrder receives the prefix without its colon; the venue that follows it is
	        // placed on ExDestination further down.
	        if (destination.startsWith("BLZ:"))
	          exdest = "BLZ";
	        // Side 5 becomes 6 only when sse is set; the log label below still reads SELL for
	        // either code.
	        if(sse && side.equals("5"))
		   		 zo = ZOrder.createOrder( symbol, "6", orderQty, "2", orderPrice, "1", 2, exdest);
		   	  else 
		   		 zo = ZOrder.createOrder( symbol, side, orderQty, "2", orderPrice, "1", 2, exdest);           	
	      }
	      catch (Exception ex)
	      {
	    	  ex.printStackTrace();
	    	  return;
	      }

	      zo.Rule80A = proClient;
          zo.TimeInForce = "0"; // day
          zo.ExecInst = "1";
          
          // An empty acctID leaves Account unset on the order.
          if (! acctID.equals(""))  zo.Account = acctID;

          String exdest = "Simulator";	        
          if (destination.startsWith("BLZ:"))
	        exdest = destination.substring(4);
         
          zo.ExDestination = exdest;

          // Orders smaller than one lot always get N; larger ones get Y with probability
          // randomAnonRatio, about 30 orders in 100 at 0.30.
          if (lotSize > orderQty)
        	zo.setUserDefinedField(9962, "N");
          else if (Math.random() < randomAnonRatio)
        	zo.setUserDefinedField( 9962, "Y");
          else
        	zo.setUserDefinedField( 9962, "N");
                  
          // Fields 23000 and 23001 mark the order as AutoOrder and carry its client ID; every
          // cancel and replace method skips tickets whose field 23000 is not AutoOrder.
          zo.setUserDefinedField( 79, "NBN");
          zo.setUserDefinedField( 23000, "AutoOrder");
          zo.setUserDefinedField( 23001, String.valueOf(clientOrderID));
          
          // umir is sent in field 11002 only when it is non-null and non-empty.
          if ( (umir != null) && (!umir.equals("")) )
            zo.setUserDefinedField( 11002, umir);

	      try 
	      {
	       	// The quote copy feeds only the log line, but it sits inside the same try as the send,
	       	// so an exception while fetching or copying it skips the send.
	       	Quote q = QuoteProvider.getQuote(symbol).copy();  
	       	String sideName = side.equals("1") ? "BUY" : "SELL";
	       	
	       	 jp.dumpWithMills("NewOrder " + symbol + ":" + sideName + " Price = " + orderPrice + " Size = " + orderQty  + " currentBid = " + q.getBid()  + " currentBidSize = " + q.getBidSize()  +  " currentAsk = " + q.getAsk() +" currentAskSize = " + q.getAskSize() + " TicketID= " + clientOrderID);
		     
	    	 // On success the wave field, send time and counter are updated, hasOnce is set, and
	    	 // ResetDelay restarts the processing and drop-back timers.
	    	 wave = bskt.executeWave( zo);
	        orderSentTime = BNSUtil.currentTimeSeconds();
	        hasOnce = true;
	        iNew += 1;
	        ResetDelay();
	      }
	      catch (Exception ex) 
	      {
	    	ex.printStackTrace();
	        alert( new StringBuffer().append( "newOrder() - exception for ").append( this.compKey).append( " ").append( this.destination).toString(), ex);
	      }
	      jp.dumpWithMills("Done with new order: " + basketID + " : " + symbol);
    }    
    
    
    /**
     * Quote-driven send. It sizes the order from leaves with DetermineOrderSize and prices it with
     * DetermineOrderPx without the join price, and returns when either result is zero or less, or
     * when leaves, bskt or q is missing. Unlike the other overload it does not test IsActive and
     * sets no field 23001, so the ID-based methods never match its orders.
     */
    protected void NewOrder( long leaves, Quote q) 
    {        
        long orderSize = 0L;
        double orderPx = 0.0D;

        if ( leaves > 0 && bskt != null && q != null) 
        {
          // The quote is passed only so DetermineOrderSize can return 0 when it is missing.
          orderSize = DetermineOrderSize( leaves, q);

          if ( orderSize <= 0L) return;

          orderPx = DetermineOrderPx( orderSize, q, false);

          if ( orderPx <= 0.0D) return;
        } 
        else 
        {
          return;
        }

        msg( "here5 NewOrder");

        // IsHeld is tested only after sizing and pricing, so a held symbol still computes a price
        // but sends nothing.
        if ( IsHeld()) return;

        ZOrder zo = null;

        try 
        {
          zo = new ZOrder();
          String exdest = "Simulator";	        
          if (destination.startsWith("BLZ:"))
          exdest = "BLZ";         
          
          if(sse && side.equals("5"))
     		 zo = ZOrder.createOrder( symbol, "6", orderSize, "2", orderPx, "1", 2, exdest);
     	  else 
     		 zo = ZOrder.createOrder( symbol, side, orderSize, "2", orderPx, "1", 2, exdest);
        }
        catch ( Exception ex) 
        {
          alert( new StringBuffer().append( "newOrders() - cannot create ZOrder for ").append( this.symbol).toString(), ex);
          return;
        }

        zo.Rule80A = proClient;
        zo.TimeInForce = "0"; // day
        zo.ExecInst = "1";
        if (! acctID.equals(""))  zo.Account = acctID;

        String exdest = "Simulator";	        
        if (destination.startsWith("BLZ:"))
	      exdest = destination.substring(4);
       
        zo.ExDestination = exdest;

        if (lotSize > orderSize)
          zo.setUserDefinedField( 9962, "N");
        else if (Math.random() < this.randomAnonRatio)
          zo.setUserDefinedField( 9962, "Y");
        else
          zo.setUserDefinedField( 9962, "N");

        zo.setUserDefinedField( 79, "NBN");
        zo.setUserDefinedField( 23000, "AutoOrder");

        if ( (umir != null) && (!umir.equals("")) )
          zo.setUserDefinedField( 11002, umir);

        try{
          msg( new StringBuffer().append( "newOrder() - execute order(").append( this.symbol).append( ", ").append( orderSize).append( ", ").append( orderPx).append( ")").toString());
         
          wave = bskt.executeWave( zo);

          orderSentTime = BNSUtil.currentTimeSeconds();
          hasOnce = true;
          iNew += 1;

          // After a send at a once-only level, the level drops to BNS_AGGR_PASSV_NODROP and the
          // basket is updated with 2 in this symbol's UDF13, so later passes do not act
          // aggressively again.
          if ((curAggr == BNSUtil.BNS_AGGR_PENNY_ONCE) || (curAggr == BNSUtil.BNS_AGGR_PENNY_ME_ONCE) || (curAggr == BNSUtil.BNS_AGGR_MID_ONCE) || (curAggr == BNSUtil.BNS_AGGR_LIFT_ONCE))
          {
            curAggr = BNSUtil.BNS_AGGR_PASSV_NODROP;
            EditBSS ebss = new EditBSS(this.symbol);
            ebss.setUDF("UDF13", "2");
            this.bskt.edit(ebss);
          }

          ResetDelay();
        } 
        catch (Exception ex) 
        {
          alert( new StringBuffer().append( "newOrder() - exception for ").append( this.compKey).append( " ").append( this.destination).toString(), ex);
        }
    }
    
   
    /**
     * Cancels the open AutoOrder ticket of this symbol whose field 23001 equals clientOrderID,
     * searching every wave of the basket. A ticket that is awaiting an ack, already cancelled or
     * cancel-requested is left alone. Any exception ends the search and is swallowed, because msg
     * prints nothing.
     */
    public void CancelOrder(int clientOrderID)
    {
    	try
    	{
	        if ( IsHeld()) return;
	        // IsHeld is tested once before the scan; a hold set during the scan does not stop it.
	        Vector waves = bskt.getWaves();
	        for(int i =0; i < waves.size(); i++)
	        {
		        Wave wave = (Wave) waves.elementAt(i);        
		        if ( wave != null) 
		        {
		          // Open orders of this wave
		          Vector openOrders = wave.getOpenOrders();
		          // A wave without an open-order list returns from the whole method, so later
		          // waves are not searched.
		          if ( openOrders == null) return;
		          
		          for ( int j = 0; j < openOrders.size(); j++) 
		          {
		            Ticket ticket = (Ticket) openOrders.get(j); 
		            
		            if ( ticket != null) 
		            {
		              if (ticket.getSymbol().equals(symbol)){
		            	  String ticketType = ticket.getOrder().getUserDefinedField(23000);
		            	  String ourAutoOrderTicketID = ticket.getOrder().getUserDefinedField(23001);
		                 
		            	  if(ticketType != null && ticketType.equals("AutoOrder"))
		                 {
		                	 // The ID is compared as text, so client ID 42 matches the field value
		                	 // 42 but not 042.
		                	 if(!String.valueOf(clientOrderID).equals(ourAutoOrderTicketID))
			                 {
			                	 jp.dump("== not myOrder, skip, ticketID: " + basketID + ":" + symbol + ":" + clientOrderID);	             
			                 }
			                 else //myTicket
			                 {
			                	 if ( ticket.isOpenOrder() &&
				                		    	   !ticket.isPendingAck() &&
				                		    	   !ticket.isCanceled() &&
				                		    	   !ticket.isCancelRequested()) 
			                		      {
			                	 
			                	 	jp.dumpWithMills("Start to cancel order: " + basketID + " : " + symbol);			                	 
			                		 ticket.cancel();
			                		 iCancel += 1L;
			                		 // Clearing hasOnce lets a once-only level act again on the
			                		 // next order of this symbol.
			                		 hasOnce = false;
			                		 msg( new StringBuffer().append( "Cancel order ").append( symbol).toString());
			                		 ResetDelay();
			                		 jp.dumpWithMills("Done with cancel order: " + basketID + " : " + symbol);
			                	  }
			                	  else {
			                		  msg( new StringBuffer().append( "Do not cxl ").append( symbol).toString()); 
			                	  }
			                }
		                 }//if(ticketType.equals("AutoOrder"))
		                 else
		                 {
		                	 jp.dump("== not autoOrder, skip, ticketID: " + ticket.getID());	
		                 }
		              }	//if (ticket.getSymbol().equals(symbol))         
		              
		            } // if ( ticket != null)
		          }
		        } //if ( wave != null)
	        }
    	}catch(Exception e)
        {
    		msg( new StringBuffer().append( "Cannot cancel ").append( symbol).toString());
        }
    }

	/**
	 * Cancels every open AutoOrder ticket of this symbol in every wave, whatever its client ID,
	 * with the same status checks and hasOnce reset as the ID form. The drop-back branches of the
	 * replace logic rely on it to pull all of the symbol's orders at once.
	 */
	public void CancelOrder() 
	{
		try 
		{
			if (IsHeld())
				return;

			Vector waves = bskt.getWaves();
			for (int i = 0; i < waves.size(); i++) 
			{
				Wave wave = (Wave) waves.elementAt(i);
				if (wave != null) 
				{
					// Open orders of this wave
					Vector openOrders = wave.getOpenOrders();
					// As in the ID form, a wave without an open-order list ends the whole scan.
					if (openOrders == null)
						return;
			
					for (int j = 0; j < openOrders.size(); j++) {
						Ticket ticket = (Ticket) openOrders.get(j);											

						if (ticket != null) {
							if (ticket.getSymbol().equals(symbol)) {
								String ticketType = ticket.getOrder().getUserDefinedField(23000);					
							
							// Tickets without the AutoOrder tag, including manual ones, are never
							// cancelled here.
							if (ticketType != null && ticketType.equals("AutoOrder")) {
								if (ticket.isOpenOrder()
											&& !ticket.isPendingAck()
											&& !ticket.isCanceled()
											&& !ticket.isCancelRequested()) {
										ticket.cancel();
										iCancel += 1L;
										hasOnce = false;
										msg(new StringBuffer().append(
												"Cancel order ").append(symbol).toString());
										ResetDelay();
								} else {
										msg(new StringBuffer().append(
												"Do not cxl ").append(symbol).toString());
									}
								}
							} // if (ticket.getSymbol().equals(symbol))

						} // if ( ticket != null)
					}
				} // if ( wave != null)
				}//for(int i...

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
    
	/**
	 * Sends a replace to px only when px differs from the ticket's current price, then counts it
	 * and restarts the delays through ResetDelay. The quote and the client ID are read only for
	 * the log line.
	 */
	public void doReplaceOrder(Ticket ticket, double px)
	{
		double orderPrice = ticket.getOrderPrice();
		String uniqueClientOrderID = ticket.getOrder().getUserDefinedField(23001);
		Quote q = QuoteProvider.getQuote(symbol).copy();  
      		      	 
       	String sideName = side.equals("1") ? "BUY" : "SELL";
    	 jp.dumpWithMills("ReplaceOrder " + symbol + ":" + sideName + " Price = " + px + " Size = " + ticket.getLeavesShares()    + " currentBid = " + q.getBid()  + " currentBidSize = " + q.getBidSize()  +  " currentAsk = " + q.getAsk() +" currentAskSize = " + q.getAskSize() + " TicketID= " + uniqueClientOrderID);
				
		if (px != orderPrice)
		{
			ticket.replace( new ReplaceData( "2", 24,  px));
			iReplace += 1L;
			ResetDelay();
			jp.dumpWithMills("Done with replace order: " + basketID + " : " + symbol);
		}
		else
		{
			jp.dumpWithMills("Price same no replacement: " + basketID + " : " + symbol);
    	}
		
	}
	
	/**
	 * Carries a decision helper's verdict back to ReplaceOrder(Quote, double): useJoinPrice asks
	 * the caller to send the join price instead of px, and cancelOrderFlag asks it to cancel
	 * instead of replacing.
	 */
	class OrderReplacementDetail {
		public boolean useJoinPrice = false;
		public long newOrderSize = 0;
		public boolean cancelOrderFlag = false;
	}
	
	/**
	 * Decision for a resting order at or through the near side whose leaves are at least the
	 * quoted size there; it returns true when the order should move. isAbove is true when px is at
	 * or beyond the resting price in the aggressive direction. For a buy resting at 10.05, px
	 * 10.04 gives (10.04 - 10.05) times 1, which is below 0, so the move backs off and counts as
	 * not above.
	 */
	protected boolean replaceAggressiveLargeOrder(final double px,
			double orderPrice, final int signFactor,
			BNSBasketSymbolBase.OrderReplacementDetail replaceOrderDetail) {
		boolean isAbove = false;
		boolean returnFlag = false;

		if ((px - orderPrice) * signFactor >= 0.0D)
			isAbove = true;
		else
			isAbove = false;

		switch (this.aggrNow) {
		// Every evaluation at this level advances the drop-back count through
		// IsDropBackDelayEnough, even when the answer is no. When the drop-back is due the order
		// is cancelled rather than moved; otherwise it may only back off.
		case BNSUtil.BNS_AGGR_PASSV_DROP:
			if (IsDropBackDelayEnough()) {
				// return boolean to indicate cancel
				replaceOrderDetail.cancelOrderFlag = true;
				returnFlag = true;

			} else if (!isAbove) {
				returnFlag = true;
			}
			break;

		// These levels only let the order back off, never move toward the other side.
		case BNSUtil.BNS_AGGR_PASSV_NODROP:
		case BNSUtil.BNS_AGGR_PENNY_ONCE:
		case BNSUtil.BNS_AGGR_PENNYING:
			if (!isAbove) {
				returnFlag = true;
			}
			break;

		// Once-only levels move a single time to any different price, and hasOnce is set here in
		// the decision, before the caller sends the replace.
		case BNSUtil.BNS_AGGR_PENNY_ME_ONCE:
		case BNSUtil.BNS_AGGR_MID_ONCE:
		case BNSUtil.BNS_AGGR_LIFT_ONCE:
			if ((!this.hasOnce) && (px != orderPrice)) {
				returnFlag = true;
				this.hasOnce = true;
			}
			break;

		// LIFT_ALL follows any positive price that differs from the resting one.
		case BNSUtil.BNS_AGGR_LIFT_ALL:
			if ((px > 0.0D) && (px != orderPrice)) {
				returnFlag = true;
			}
			break;

		default:
			break;
		}

		return returnFlag;
	}

	/**
	 * Decision for an order at or through the near side when the other quoted size beyond our
	 * leaves is below minJoinSize. It matches the large case, except that PASSV_DROP only backs
	 * off and never cancels.
	 */
	protected boolean replaceAggressiveJoinOrder(final double px,
			double orderPrice, final int signFactor,
			BNSBasketSymbolBase.OrderReplacementDetail replaceOrderDetail) {
		boolean isAbove = false;
		boolean returnFlag = false;

		if ((px - orderPrice) * signFactor >= 0.0D)
			isAbove = true;
		else
			isAbove = false;

		// aggr1 , aggr2, aggr3, aggr5 are the same logic
		// aggr4, aggr6, aggr7 are the same logic
		switch (this.aggrNow) {
		case BNSUtil.BNS_AGGR_PASSV_DROP:
		case BNSUtil.BNS_AGGR_PASSV_NODROP:
		case BNSUtil.BNS_AGGR_PENNY_ONCE:
		case BNSUtil.BNS_AGGR_PENNYING:
			if (!isAbove) {
				returnFlag = true;
			}
			break;

		case BNSUtil.BNS_AGGR_PENNY_ME_ONCE:
		case BNSUtil.BNS_AGGR_MID_ONCE:
		case BNSUtil.BNS_AGGR_LIFT_ONCE:
			if ((!this.hasOnce) && (px != orderPrice)) {
				returnFlag = true;
				this.hasOnce = true;
			}
			break;

		case BNSUtil.BNS_AGGR_LIFT_ALL:
			if ((px > 0.0D) && (px != orderPrice)) {
				returnFlag = true;
			}
			break;

		default:
			break;
		}

		return returnFlag;
	}

	/**
	 * Decision for the remaining at-or-through case, where other size on the near side is at least
	 * minJoinSize. Passive levels only back off, all once-only levels including PENNY_ONCE move
	 * once, and PENNYING and LIFT_ALL follow any change.
	 */
	protected boolean replaceAggressiveOtherOrder(final double px,
			double orderPrice, final int signFactor,
			BNSBasketSymbolBase.OrderReplacementDetail replaceOrderDetail) {
		boolean isAbove = false;
		boolean returnFlag = false;

		if ((px - orderPrice) * signFactor >= 0.0D)
			isAbove = true;
		else
			isAbove = false;

		// 1 and 2 have same logic
		// 3 and 4, 6 , 7 have same logic
		// 5 and 8 have same logic

		switch (this.aggrNow) {
		case BNSUtil.BNS_AGGR_PASSV_DROP:
		case BNSUtil.BNS_AGGR_PASSV_NODROP:
			// Logic 1
			if (!isAbove) {
				returnFlag = true;
			}
			break;
		case BNSUtil.BNS_AGGR_PENNY_ONCE:
		case BNSUtil.BNS_AGGR_PENNY_ME_ONCE:
		case BNSUtil.BNS_AGGR_MID_ONCE:
		case BNSUtil.BNS_AGGR_LIFT_ONCE:
			// Logic 2
			if ((!this.hasOnce) && (px != orderPrice)) {
				returnFlag = true;
				this.hasOnce = true;
			}
			break;

		case BNSUtil.BNS_AGGR_PENNYING:
		case BNSUtil.BNS_AGGR_LIFT_ALL:
			// Logic 3
			if (px != orderPrice) {
				returnFlag = true;
			}
			break;

		default:
		}

		return returnFlag;

	}

	/**
	 * Decision for an order behind the near side when that side's quoted size is below
	 * minJoinSize. Passive levels only back off; the penny levels move to the join price minPegPx
	 * whenever it differs and set useJoinPrice so the caller sends it; MID_ONCE and LIFT_ONCE move
	 * once; LIFT_ALL follows any change.
	 */
	protected boolean replaceRegularJoinOrder(final double px,
			final double minPegPx, double orderPrice, final int signFactor,
			BNSBasketSymbolBase.OrderReplacementDetail replaceOrderDetail) {

		boolean isAbove = false;
		boolean returnFlag = false;

		if ((px - orderPrice) * signFactor >= 0.0D)
			isAbove = true;
		else
			isAbove = false;

		// 1 and 2 have same logic
		// 3, 4 and 5 have same logic
		// 6 and 7 have same logic

		switch (this.aggrNow) {
		case BNSUtil.BNS_AGGR_PASSV_DROP:
		case BNSUtil.BNS_AGGR_PASSV_NODROP:
			// Logic 1
			if (!isAbove) {
				returnFlag = true;
			}
			break;

		case BNSUtil.BNS_AGGR_PENNY_ONCE:
		case BNSUtil.BNS_AGGR_PENNY_ME_ONCE:
		case BNSUtil.BNS_AGGR_PENNYING:
			// Logic 2
			if (minPegPx != orderPrice) {
				returnFlag = true;

				replaceOrderDetail.useJoinPrice = true;
			}
			break;
		case BNSUtil.BNS_AGGR_MID_ONCE:
		case BNSUtil.BNS_AGGR_LIFT_ONCE:
			// Logic 3
			if ((!this.hasOnce) && (px != orderPrice)) {
				returnFlag = true;

				this.hasOnce = true;
			}
			break;

		case BNSUtil.BNS_AGGR_LIFT_ALL:
			// Logic 4
			if (px != orderPrice) {
				returnFlag = true;
			}
			break;

		default:
		}

		return returnFlag;
	}

	/**
	 * Decision for an order behind the near side when the quoted size is at least minJoinSize.
	 * Passive levels, PENNYING and LIFT_ALL follow any price change, and the once-only levels move
	 * once.
	 */
	protected boolean replaceRegularOrder(final double px, double orderPrice,
			final int signFactor,
			BNSBasketSymbolBase.OrderReplacementDetail replaceOrderDetail) {
		boolean returnFlag = false;

		// 3 and 4, 6 and 7 have same logic
		// 1,2,5,8 have same logic
		switch (this.aggrNow) {
		case BNSUtil.BNS_AGGR_PASSV_DROP:
		case BNSUtil.BNS_AGGR_PASSV_NODROP:
		case BNSUtil.BNS_AGGR_PENNYING:
		case BNSUtil.BNS_AGGR_LIFT_ALL:
			// Logic 1
			if (px != orderPrice) {
				returnFlag = true;
			}
			break;
		case BNSUtil.BNS_AGGR_PENNY_ONCE:
		case BNSUtil.BNS_AGGR_PENNY_ME_ONCE:
		case BNSUtil.BNS_AGGR_MID_ONCE:
		case BNSUtil.BNS_AGGR_LIFT_ONCE:
			// Logic 2
			if ((!this.hasOnce) && (px != orderPrice)) {
				hasOnce = true;
				returnFlag = true;
			}
			break;

		default:
		}

		return returnFlag;
	}

	/**
	 * Entry point for the replace decision. bidOrAsk and currentLargeSize are the near side's
	 * price and size (bid for buys, ask for sells), px is the regular price and pegPx the join
	 * price. The call picks one of the five helpers by where the order rests and how much size is
	 * quoted.
	 */
	public boolean needReplaceOrder(double bidOrAsk, long currentLargeSize,
			Ticket ticket, double px, double pegPx,
			BNSBasketSymbolBase.OrderReplacementDetail replaceOrderDetail) {
		boolean returnFlag = false;
		// Returns false at once when either price is zero or less, which is how DetermineOrderPx
		// reports that there is no usable quote.
		if ((px <= 0.0D) || (pegPx <= 0.0D)) {
			return returnFlag;
		}

		// signFactor is +1 for buys and -1 for sells, so one test covers both sides: (orderPrice -
		// bidOrAsk) times signFactor at or above 0 means a buy at or above the bid, or a sell at
		// or below the ask.
		int signFactor = -1;
		long leaves = ticket.getLeavesShares();
		double orderPrice = ticket.getOrderPrice();
		if ((this.side.equals("1")) || (this.side.equals("b"))
				|| (this.side.equals("3"))) {
			// if buy reverse sign factor
			signFactor = 1;
		}

		// order sits at or through the near side of the market
		if ((orderPrice - bidOrAsk) * signFactor >= 0.0D) {
			// If aggressive and leave size is big
			if (leaves >= currentLargeSize) {
				// Example: a bid size of 500 with 600 shares of leaves selects the large case.
				returnFlag = replaceAggressiveLargeOrder(px, orderPrice,
						signFactor, replaceOrderDetail);

			}// if aggressive and smaller order joined
			else if ((this.minJoinSize > 0L)
					&& (currentLargeSize - leaves < this.minJoinSize)) {
				// Example: with minJoinSize 100, a bid size of 550 and leaves of 500 leave 50
				// shares of other size, fewer than 100, so this is a join.
				returnFlag = this.replaceAggressiveJoinOrder(px, orderPrice,
						signFactor, replaceOrderDetail);
			}// aggressive and medium order
			else {
				returnFlag = this.replaceAggressiveOtherOrder(px, orderPrice,
						signFactor, replaceOrderDetail);
			}
		}
		else {
			// Behind the market only the quoted size decides: a bid size of 80 with minJoinSize
			// 100 is a small join.
			if ((this.minJoinSize > 0L) && (currentLargeSize < this.minJoinSize)) {
				// small join
				returnFlag = this.replaceRegularJoinOrder(px, pegPx,
						orderPrice, signFactor, replaceOrderDetail);
			} else {
				returnFlag = replaceRegularOrder(px, orderPrice, signFactor,
						replaceOrderDetail);
			}
		}

		return returnFlag;
	}
	
    /**
     * Reprices the open AutoOrder tickets of the last wave through needReplaceOrder. The px
     * argument is recomputed from q for every ticket, so the value passed in is never used. The
     * wave field has to be set by an earlier send, because it is read without a null check.
     */
    public void ReplaceOrder( Quote q, double px)
    {
        if ( IsHeld()) return;        

        Vector openOrders = wave.getOpenOrders();
        if ( openOrders == null) return;
        int size = openOrders.size();

        double currentBid = q.getBid();
        long currentBidSize = q.getBidSize();
        double currentAsk = q.getAsk();
        long currentAskSize = q.getAskSize();

        for ( int ii = 0; ii < size; ii++) 
        {
        	try
        	{
	            Ticket ticket = (Ticket) openOrders.get(ii);
	            if (ticket != null) {
		          			  
	              String ticketType = ticket.getOrder().getUserDefinedField(23000);
	              if (ticketType != null && ticketType.equals("AutoOrder")) 
	              {
		            // Tickets with an ack, replace or cancel still outstanding are skipped, so no
		            // second request is stacked on them.
		            if ( ticket.isOpenOrder() &&
		            	 !ticket.isPendingAck() &&
		            	 !ticket.isReplaceRequested() &&
		            	 !ticket.isCancelRequested()) 
		            {
			           long leaves = ticket.getLeavesShares();
			           double pegPx = 0.0D;
			          
			           OrderReplacementDetail replaceOrderDetail = new OrderReplacementDetail();
			           boolean needReplace = false;
			           
			           // Buys are judged against the bid and its size, sells against the ask and
			           // its size. Both prices use leaves as the order size, which matters for the
			           // mgfOverride size test.
			           if ( side.equals("1") || side.equals("b") || side.equals("3"))
				       { 
			        	   px = DetermineOrderPx( leaves, q, false);
			        	   pegPx = DetermineOrderPx( leaves, q, true);
			        	   needReplace = needReplaceOrder(currentBid,currentBidSize,ticket,px,pegPx,replaceOrderDetail);
				       }
				       else 
				       {				    	
				    	    px = DetermineOrderPx( leaves, q, false);				    	   
				    	    pegPx = DetermineOrderPx( leaves, q, true);
				    	    
					   		needReplace = needReplaceOrder(currentAsk,currentAskSize,ticket,px,pegPx,replaceOrderDetail);
				       }
			           
					    if(needReplace)
					    {
					    	// A cancel verdict goes through CancelOrder(), which cancels every
					    	// open AutoOrder of this symbol, not just this ticket.
					    	if(replaceOrderDetail.cancelOrderFlag)
					    	{
					    		 CancelOrder();
					    	}
					    	else if(replaceOrderDetail.useJoinPrice)
					    	{    
					    		doReplaceOrder( ticket, pegPx);
					    	}
					    	else
					    	{
					    		doReplaceOrder( ticket, px);
					    	}
					    	
					    }
	                
                  // Checked after every eligible ticket: once a once-only level has acted, curAggr
                  // drops to BNS_AGGR_PASSV_NODROP and the basket is given 2 in UDF13.
                  if (hasOnce && ((curAggr == BNSUtil.BNS_AGGR_PENNY_ONCE) || (curAggr == BNSUtil.BNS_AGGR_PENNY_ME_ONCE) || (curAggr == BNSUtil.BNS_AGGR_MID_ONCE) || (curAggr == BNSUtil.BNS_AGGR_LIFT_ONCE))) {
                    curAggr = BNSUtil.BNS_AGGR_PASSV_NODROP;
                    EditBSS ebss = new EditBSS(symbol);
                    ebss.setUDF("UDF13", "2");
                    bskt.edit(ebss);
		            }
		          }
	              }	//if (ticketType != null
	            
	            } // if ( ticket != null)
            
        	}
            catch ( Exception ex) {
              msg( "Replace failed!");
            }
        }//for
    } //Replace order
    
    
    
	/**
	 * Replaces the open AutoOrder ticket of this symbol whose field 23001 matches orderID with
	 * price px, searching every wave. Does nothing while held or inactive. Tickets awaiting an ack
	 * or carrying an outstanding replace or cancel are only logged, and exceptions are caught per
	 * ticket so that one bad ticket does not end the scan.
	 */
	public void ReplaceOrder( int orderID, double px) {
		if (IsHeld())
			return;

		if (IsActive() == false)
			return;

		Vector openOrders = null;

		Vector waves = bskt.getWaves();
		Wave currentWave = null;
		for (int i = 0; i < waves.size(); i++) 
		{
			currentWave = (Wave) waves.elementAt(i);

			// Open orders of this wave
			openOrders = currentWave.getOpenOrders();
			// A wave without an open-order list returns from the method, leaving later waves
			// unsearched.
			if (openOrders == null)
				return;
			int size = openOrders.size();
			for (int ii = 0; ii < size; ii++) 
			{
				try {
					Ticket ticket = (Ticket) openOrders.elementAt(ii);
					if (ticket != null && ticket.getSymbol().equals(symbol)) {
						String ticketType = ticket.getOrder().getUserDefinedField(23000);
						String ticketID = ticket.getOrder().getUserDefinedField(23001);
						if (ticketType != null && ticketType.equals("AutoOrder")) {
						    if(!String.valueOf(orderID).equals(ticketID))
						    {
						    	jp.dump("== not myOrder, skip, ticketID: " + basketID + ":" + symbol + ":" + orderID);
						    }
						    else
						    {
								if (ticket.isOpenOrder() && 
										!ticket.isPendingAck() &&
										!ticket.isReplaceRequested() && 
										!ticket.isCancelRequested()) 
								{
									doReplaceOrder( ticket, px);
								} else {
									jp.dump("== already closed, pending, replaced or cancelled, ticketID: " + ticket.getID() + " basketID: " + basketID  + " sym: " + symbol + " internalID: " + orderID);
								}// else
						    }
						} // if (ticketType.equals("AutoOrder"))
						else {
							jp.dump("== not autoOrder, skip, ticketID: " + ticket.getID());
						}

					} // if ( ticket != null)

				} // try
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	} // Replace order
    
 
    /**
     * Inline form of the same decision as needReplaceOrder, with each replace re-checking IsHeld.
     * Buys at or above the bid step only down (px < orderPrice) at the backing-off levels. Sells
     * at or below the ask step only up (px > orderPrice). Any other case moves only when the price
     * differs.
     */
    protected void ReplaceOrder( Quote q) 
    {
      // Unlike the two-argument form, a null quote or wave ends the call before anything is done.
      if ((q == null) || (this.wave == null))
      {
        msg( "Repl null param");
        return;
      }
      
      Vector openOrders = this.wave.getOpenOrders();
      if ( openOrders == null) return;
      int size = openOrders.size();
      msg( new StringBuffer().append( "replaceorder len=").append( size).toString());

      for ( int ii = 0; ii < size; ii++) 
      {

        try {
          Ticket ticket = (Ticket) openOrders.get(ii);
          if (ticket != null) {
            String ticketType = ticket.getOrder().getUserDefinedField(23000);

            if ((ticketType != null) && (ticketType.equals("AutoOrder"))) 
            {
              if ( ticket.isOpenOrder() &&
                   !ticket.isPendingAck() &&
                   !ticket.isReplaceRequested() && 
                   !ticket.isCancelRequested()) 
              {
		    	  long leaves = ticket.getLeavesShares();
		          double orderPrice = ticket.getOrderPrice();
		          double px = 0.0D;
		          // Buy branch. The sell branch below mirrors it with the ask, its size, and px >
		          // orderPrice as the backing-off test.
		          if ( side.equals("1") || side.equals("b") || side.equals("3"))
			      { 
			           // buy order
			           double bid = q.getBid();
			           long bidSize = q.getBidSize();
			          
			           // orderPrice >= bid is the at-or-through case that needReplaceOrder
			           // expresses with signFactor +1.
			           if ( orderPrice >= bid)
				       {
			              // Large case: leaves are at least the bid size.
			              if ( leaves >= bidSize)
			              {
			                switch ( aggrNow) //large orders: logic a
			                {
			                 // Drop-back: when IsDropBackDelayEnough is due, all of this symbol's
			                 // AutoOrders are cancelled; otherwise the order may only move down to
			                 // a lower positive price.
			                 case BNSUtil.BNS_AGGR_PASSV_DROP:
			                	 if(IsDropBackDelayEnough())
			                	 {
			                		 msg( new StringBuffer( "cxl order drop back ").append(compKey).toString());
			    		               CancelOrder();
			                	  }
			                	  else
			                	  {
			                		 px = DetermineOrderPx( leaves, q, false);
				                     if ( px > 0.0D && px < orderPrice) 
				                     {
				                       msg( new StringBuffer().append( "replace a1 order ").append( this.compKey).append( " ").append( px).toString());
				                       // Every replace in this method rechecks IsHeld just before
				                       // it is sent, and the method has no hold test up front, so
				                       // a hold stops each replace individually.
				                       if (!IsHeld())
				                       {
				                     	  ticket.replace( new ReplaceData( "2", 24,  px));
				                     	  iReplace += 1L;
				                    	  ResetDelay();
				                       }
					                  } 
			                	   }
			                	 break;
			                      	 
			                 case BNSUtil.BNS_AGGR_PASSV_NODROP:
			                 case BNSUtil.BNS_AGGR_PENNY_ONCE:
			                 case BNSUtil.BNS_AGGR_PENNYING:
			                	 px = DetermineOrderPx( leaves, q, false);
			                	 if ( px > 0.0D && px < orderPrice) 
			                	 {
			                    	 msg( new StringBuffer().append( "replace a2 order ").append( this.compKey).append( " ").append( px).toString());
			                    	if (!IsHeld())
			                    	{
			                    	  ticket.replace( new ReplaceData( "2", 24,  px));
			                    	  iReplace += 1L;
			                    	  ResetDelay();
			                    	}
				                 }
			                	 break;
			                 case BNSUtil.BNS_AGGR_PENNY_ME_ONCE:
			                 case BNSUtil.BNS_AGGR_MID_ONCE:
			                 case BNSUtil.BNS_AGGR_LIFT_ONCE:
			                	 px = DetermineOrderPx( leaves, q, false);
			                	 // Here hasOnce is set only after the replace is actually sent, so
			                	 // a held symbol keeps its single move for a later pass.
			                	 if ( !hasOnce && px > 0.0D && px != orderPrice) 
			                	 {
			                    	 msg( new StringBuffer().append( "replace a3 order ").append( this.compKey).append( " ").append( px).toString());
			                    	 if (!IsHeld())
			                    	 {
			                     	  ticket.replace( new ReplaceData( "2", 24,  px));
			                     	  hasOnce = true;
			                     	  iReplace += 1L;
			                     	
			                     	  ResetDelay();
			                    	 }
				                 }
			                	 break;
			                 case BNSUtil.BNS_AGGR_LIFT_ALL:
				                px = DetermineOrderPx( leaves, q, false);
				                if ( px > 0.0D && px != orderPrice) 
				                {
				                    	 msg( new StringBuffer().append( "replace a4 order ").append( this.compKey).append( " ").append( px).toString());
				                    	 
				                     	if (!IsHeld())
				                     	{
				                     	  ticket.replace( new ReplaceData( "2", 24,  px));
				                     	  iReplace += 1L;
				                     	  ResetDelay();
				                     	}
				                 }
			                	 break;
			                 default:
			                	 msg( new StringBuffer( "replace a5 no action ").append( this.compKey).toString());
			                }//switch(large order)
			              } //if ( leaves >= bidSize){
			              else if ((this.minJoinSize > 0)
						           && (bidSize - leaves < this.minJoinSize)) 
			              {
			                // Join case: the other bid size beyond our leaves is below
			                // minJoinSize. PASSV_DROP only backs off here and never cancels.
			                switch ( aggrNow)
			                {
			                 case BNSUtil.BNS_AGGR_PASSV_DROP:
			                 case BNSUtil.BNS_AGGR_PASSV_NODROP:
			                 case BNSUtil.BNS_AGGR_PENNY_ONCE:
			                 case BNSUtil.BNS_AGGR_PENNYING:
			                	 px = DetermineOrderPx( leaves, q, false);
				                 if ( px > 0.0D && px < orderPrice) 
				                 {
				                    	 msg( new StringBuffer().append( "replace b1 order ").append( this.compKey).append( " ").append( px).toString());
				                    	 if (!IsHeld())
				                    	 {
				                     	  ticket.replace( new ReplaceData( "2", 24,  px));
				                     	  iReplace += 1L;
				                     	
				                     	  ResetDelay();
				                    	 }
					              } 
			                	 
			                	 break;
			                 case BNSUtil.BNS_AGGR_PENNY_ME_ONCE:
			                 case BNSUtil.BNS_AGGR_MID_ONCE:
			                 case BNSUtil.BNS_AGGR_LIFT_ONCE:
			                	 px = DetermineOrderPx( leaves, q, false);
				                 if ( !hasOnce && px > 0.0D && px != orderPrice) 
				                 {
				                    msg( new StringBuffer().append( "replace b2 order ").append( this.compKey).append( " ").append( px).toString());
				                    if (!IsHeld())
				                    {
				                     	ticket.replace( new ReplaceData( "2", 24,  px));
				                     	hasOnce = true;
				                     	iReplace += 1L;
				                     	ResetDelay();
				                    }
				                 }
			                	 break;
			                 case BNSUtil.BNS_AGGR_LIFT_ALL:
				                px = DetermineOrderPx( leaves, q, false);
				                if ( px > 0.0D && px != orderPrice) 
				                {
				                    	msg( new StringBuffer().append( "replace b3 order ").append( this.compKey).append( " ").append( px).toString());
				                    	if (!IsHeld())
				                    	{
				                     	ticket.replace( new ReplaceData( "2", 24,  px));
				                     	iReplace += 1L;
				                     	ResetDelay();
				                    	}
				                 }
			                	 break;
			                 
			                 default:
			                	 msg( new StringBuffer( "replace b4 no action ").append( this.compKey).toString());
			                }
			              } 
			              else 
			              {
			                // Other-size case: passive levels back off, PENNY_ONCE joins the
			                // once-only group, and PENNYING and LIFT_ALL follow any change.
			                switch ( aggrNow)
			                {
			                 case BNSUtil.BNS_AGGR_PASSV_DROP:
			                 case BNSUtil.BNS_AGGR_PASSV_NODROP:
			                	 px = DetermineOrderPx( leaves, q, false);
				                 if ( px > 0.0D && px < orderPrice) 
				                 {
				                     msg( new StringBuffer().append( "replace c1 order ").append( this.compKey).append( " ").append( px).toString());
				                     if (!IsHeld())
				                     {
				                     	ticket.replace( new ReplaceData( "2", 24,  px));
				                     	iReplace += 1L;
				                     	ResetDelay();
				                     }
				                 }
			                	 break;
			                 case BNSUtil.BNS_AGGR_PENNY_ONCE:
			                 case BNSUtil.BNS_AGGR_PENNY_ME_ONCE:
			                 case BNSUtil.BNS_AGGR_MID_ONCE:
			                 case BNSUtil.BNS_AGGR_LIFT_ONCE:
			                	 px = DetermineOrderPx( leaves, q, false);
				                 if ( !hasOnce && px > 0.0D && px != orderPrice) 
				                 {
				                    msg( new StringBuffer( "replace c3 order ").append( this.compKey).append( " ").append( px).toString());
				                    if (!IsHeld())
				                    {
				                     	ticket.replace( new ReplaceData( "2", 24,  px));
				                     	iReplace += 1L;
				                     	ResetDelay();
				                     	hasOnce = true;
				                    }
				                 }
			                	 break;
			                 case BNSUtil.BNS_AGGR_PENNYING:
			                 case BNSUtil.BNS_AGGR_LIFT_ALL:
			                	 px = DetermineOrderPx( leaves, q, false);
				                 if ( px > 0.0D && px != orderPrice) 
				                 {
			                        msg( new StringBuffer( "replace c2 order ").append( this.compKey).append( " ").append( px).toString());
			                        if (!IsHeld())
				                    {
				                     	ticket.replace( new ReplaceData( "2", 24,  px));
				                     	iReplace += 1L;
				                     	ResetDelay();
			                        }
			                     }
			                     break;
			                 default:
			                     msg( new StringBuffer().append( "replace c4 no action ").append( this.compKey).toString());
			                }
			              } 
			           } // if ( orderPrice >= bid)
			           else 
			           { // below
			                 // Behind the bid: a bid size below minJoinSize selects the small-join
			                 // switch.
			                 if ((this.minJoinSize > 0)
			                		 && (bidSize < this.minJoinSize)) 
			                 {
				                
			                   switch ( aggrNow)
				                {
				                 case BNSUtil.BNS_AGGR_PASSV_DROP:
				                 case BNSUtil.BNS_AGGR_PASSV_NODROP:
				                	 px = DetermineOrderPx( leaves, q, false);
					                 if ( px > 0.0D && px < orderPrice) 
					                 {
					                	 msg( new StringBuffer().append( "replace d1 order ").append( this.compKey).append( " ").append( px).toString());
					                	 if (!IsHeld())
					                     {
					                      ticket.replace( new ReplaceData( "2", 24,  px));
					                      iReplace += 1L;
					                      ResetDelay();
					                    }
						              }
				                	  break;
				                 case BNSUtil.BNS_AGGR_PENNY_ONCE:
				                 case BNSUtil.BNS_AGGR_PENNY_ME_ONCE:
				                 case BNSUtil.BNS_AGGR_PENNYING:
				                	 // The penny levels reprice to the join price, the lower of
				                	 // bid and ask within the limits, whenever it differs from the
				                	 // resting price.
				                	 px = DetermineOrderPx( leaves, q, true);
					                 if ( px > 0.0D && px != orderPrice) 
					                 {	    
					                	msg( new StringBuffer().append( "replace d2 order ").append( this.compKey).append( " ").append( px).toString());
					                	if (!IsHeld())
										{
											ticket.replace( new ReplaceData( "2", 24,  px));
											iReplace += 1L;
											ResetDelay();
									    }
					                 }
				                	 break;			                 
				                 case BNSUtil.BNS_AGGR_MID_ONCE:
				                 case BNSUtil.BNS_AGGR_LIFT_ONCE:
				                	 px = DetermineOrderPx( leaves, q, false);
					                 if ( !hasOnce && px > 0.0D && px != orderPrice) 
					                 {
					                	 msg( new StringBuffer().append( "replace d3 order ").append( this.compKey).append( " ").append( px).toString());
					                	 if (!IsHeld())
				                         {
				                          ticket.replace( new ReplaceData( "2", 24,  px));
				                          iReplace += 1L;
				                          ResetDelay();
				                          hasOnce = true;
				                        }
					                 }
				                	 break;	                 
				                 case BNSUtil.BNS_AGGR_LIFT_ALL:				                
					                    px = DetermineOrderPx( leaves, q, false);
					                    if ( px > 0.0D && px != orderPrice) 
					                    {
				                    	  msg( new StringBuffer().append( "replace d4 order ").append( this.compKey).append( " ").append( px).toString());
				                    	  if (!IsHeld())
				                    	  {
				                    		ticket.replace( new ReplaceData( "2", 24,  px));
				                       	  	iReplace += 1L;
				               	            ResetDelay();
				                    	  }
				                      	} 
					                 
				                     break;
				                
				                  default:
				                	 msg( new StringBuffer().append( "replace d5 no action ").append( this.compKey).toString());
				                }
			                 } //if(this.minJoinSize > 0...
			                 else 
			                 { 
					                // Behind the bid with enough size: passive levels and PENNYING
					                // follow any change, once-only levels move once, and LIFT_ALL
					                // follows any change.
					                switch ( aggrNow)
					                {
					                 case BNSUtil.BNS_AGGR_PASSV_DROP:
					                 case BNSUtil.BNS_AGGR_PASSV_NODROP:
					                 case BNSUtil.BNS_AGGR_PENNYING:
					                	 px = DetermineOrderPx( leaves, q, false);
						                 if ( px > 0.0D && px != orderPrice) 
						                 {
			                            	msg( new StringBuffer().append( "replace e1 order ").append( this.compKey).append( " ").append( px).toString());
			                            	if (!IsHeld())
						                     {
						                      ticket.replace( new ReplaceData( "2", 24,  px));
						                      iReplace += 1L;
						                      ResetDelay();
						                     }
			                             }
					                     break;
					                 case BNSUtil.BNS_AGGR_PENNY_ONCE:
					                 case BNSUtil.BNS_AGGR_PENNY_ME_ONCE:
					                 case BNSUtil.BNS_AGGR_MID_ONCE:
					                 case BNSUtil.BNS_AGGR_LIFT_ONCE:
					                	 px = DetermineOrderPx( leaves, q, false);
						                 if ( !hasOnce && px > 0.0D && px != orderPrice) 
						                 {
					                        	msg( new StringBuffer().append( "replace e2 order ").append( this.compKey).append( " ").append( px).toString());
					                        	if (!IsHeld())
						                     	{
						                       		ticket.replace( new ReplaceData( "2", 24,  px));
						                       		iReplace += 1L;
						                       		ResetDelay();
						                      		hasOnce = true;
						                     	}
						                 }
					                	 break;
					                 case BNSUtil.BNS_AGGR_LIFT_ALL:
					                	 px = DetermineOrderPx( leaves, q, false);
						                 if ( px > 0.0D && px != orderPrice) 
						                 {
					                    	msg( new StringBuffer().append( "replace e3 order ").append( this.compKey).append( " ").append( px).toString());
					                    	if (!IsHeld())
					                    	{
					                      	  ticket.replace( new ReplaceData( "2", 24,  px));
					                      	  iReplace += 1L;
					                      	  ResetDelay();
					                  	    }
					                 	 }
					                	 break;
					                
					                 default:
					                	 msg( new StringBuffer().append( "replace e4 no action ").append( this.compKey).toString());
					                }
			                 
			                 }//else of if(this.minJoinSize > 0...
	              	   } //else of if(orderPrice >= bid
	              
		          } // buy order
		          else {
		        	// sell order
		        	double ask = q.getAsk();
		        	long askSize = q.getAskSize();
		        	   
			          // Sell side: orderPrice <= ask is the at-or-through case.
			          if(orderPrice <= ask)
				      { 
		                  // Large sell case: leaves are at least the ask size.
		                  if ( leaves >= askSize)
			              { 
			                switch ( aggrNow)
			                {
			                 case BNSUtil.BNS_AGGR_PASSV_DROP:
			                	 // Drop-back for sells: cancel all of the symbol's AutoOrders when
			                	 // due, otherwise move only to a higher positive price.
			                	 if(IsDropBackDelayEnough())
			                	 {
			                		msg( new StringBuffer( "cxl order drop back ").append(compKey).toString());
			                		CancelOrder();
			                	 }
			                	 else
			                	 {
				                   px = DetermineOrderPx( leaves, q, false);
			                	   if ( px > 0.0D && px > orderPrice) 
			                	   {
				                     msg( new StringBuffer().append( "replace sa1 order ").append( this.compKey).append( " ").append( px).toString());
				                     if (!IsHeld())
				                     {
				                      ticket.replace( new ReplaceData( "2", 24,  px));
				                      iReplace += 1L;
				                      ResetDelay();
				                     }
			                	   }
			                	 }
			                	 break;
			                 case BNSUtil.BNS_AGGR_PASSV_NODROP:
			                 case BNSUtil.BNS_AGGR_PENNY_ONCE:
			                 case BNSUtil.BNS_AGGR_PENNYING:
			                	 px = DetermineOrderPx( leaves, q, false);
			                	 if ( px > 0.0D && px > orderPrice) 
			                	 {
				                    msg( new StringBuffer().append( "replace sa2 order ").append( this.compKey).append( " ").append( px).toString());
				                    if (!IsHeld())
				                     {
				                      ticket.replace( new ReplaceData( "2", 24,  px));
				                      iReplace += 1L;
				                      ResetDelay();
				                     }
				                 }
				                 break;
			                 case BNSUtil.BNS_AGGR_PENNY_ME_ONCE:
			                 case BNSUtil.BNS_AGGR_MID_ONCE:
			                 case BNSUtil.BNS_AGGR_LIFT_ONCE:
			                	 px = DetermineOrderPx( leaves, q, false);
			                	 if ( !hasOnce && px > 0.0D && px != orderPrice) 
			                	 {
			                    	msg( new StringBuffer().append( "replace sa3 order ").append( this.compKey).append( " ").append( px).toString());
			                    	if (!IsHeld())
				                    {
				                     ticket.replace( new ReplaceData( "2", 24,  px));
				                     hasOnce = true;
				                     iReplace += 1L;
				                     ResetDelay();
				                    }
				                 }
			                	 break;
			                 case BNSUtil.BNS_AGGR_LIFT_ALL:				                
				                    px = DetermineOrderPx( leaves, q, false);
				                    if ( px > 0.0D && px != orderPrice) 
				                    {
			                    	  msg( new StringBuffer().append( "replace sa4 order ").append( this.compKey).append( " ").append( px).toString());
			                    	  if (!IsHeld())
			                    	  {
			                    		ticket.replace( new ReplaceData( "2", 24,  px));
			                       	  	iReplace += 1L;
			               	            ResetDelay();
			                    	  }
			                      	} 
				                 
			                     break;
			                
			                 default:
			                	 msg( new StringBuffer( "replace sa5 no action ").append( this.compKey).toString());
			                }
			              } else if ((this.minJoinSize > 0)
							           && (askSize - leaves < this.minJoinSize)) 
				          {
				                switch ( aggrNow)
				                {
				                 case BNSUtil.BNS_AGGR_PASSV_DROP:
				                 case BNSUtil.BNS_AGGR_PASSV_NODROP:
				                 case BNSUtil.BNS_AGGR_PENNY_ONCE:
				                 case BNSUtil.BNS_AGGR_PENNYING:
				                	 px = DetermineOrderPx( leaves, q, false);
					                 if ( px > 0.0D && px > orderPrice) 
					                 {
					                    	 msg( new StringBuffer().append( "replace sb1 order ").append( this.compKey).append( " ").append( px).toString());
					                    	 if (!IsHeld())
					                    	 {
					                     	  ticket.replace( new ReplaceData( "2", 24,  px));
					                     	  iReplace += 1L;
					                     	  ResetDelay();
					                    	 }
						              } 
				                	  break;
				                 case BNSUtil.BNS_AGGR_PENNY_ME_ONCE:
				                 case BNSUtil.BNS_AGGR_MID_ONCE:
				                 case BNSUtil.BNS_AGGR_LIFT_ONCE:
				                	 px = DetermineOrderPx( leaves, q, false);
					                 if ( !hasOnce && px > 0.0D && px != orderPrice) 
					                 {
					                    msg( new StringBuffer().append( "replace sb2 order ").append( this.compKey).append( " ").append( px).toString());
					                    if (!IsHeld())
					                    {
					                     	ticket.replace( new ReplaceData( "2", 24,  px));
					                     	hasOnce = true;
					                     	iReplace += 1L;
					                     	ResetDelay();
					                    }
					                 }
				                	 break;
				                 case BNSUtil.BNS_AGGR_LIFT_ALL:				                
					                 px = DetermineOrderPx( leaves, q, false);
				                	 if ( px > 0.0D && px != orderPrice) 
					                    {
				                    	msg( new StringBuffer().append( "replace sb3 order ").append( this.compKey).append( " ").append( px).toString());
				                    	if (!IsHeld())
				                    	{
				                     		ticket.replace( new ReplaceData( "2", 24,  px));
				                     		iReplace += 1L;
				                     		ResetDelay();
				                    	}
				                      } 
					                 
				                     break;
				                
				                 default:
				                	 msg( new StringBuffer().append( "replace sb4 no action ").append( this.compKey).toString());
				                }
			              } 
			              else 
			              {
				                // mid-large orders when there are small orders on the near side of the market
				                switch ( aggrNow)
				                {
				                 case BNSUtil.BNS_AGGR_PASSV_DROP:
				                 case BNSUtil.BNS_AGGR_PASSV_NODROP:
				                	 px = DetermineOrderPx( leaves, q, false);
					                 if ( px > 0.0D && px > orderPrice) 
					                 {
					                     msg( new StringBuffer().append( "replace sc1 order ").append( this.compKey).append( " ").append( px).toString());
					                     if (!IsHeld())
					                     {
					                    	 ticket.replace( new ReplaceData( "2", 24,  px));
					                     	 iReplace += 1L;
					                         ResetDelay();
					                     }
					                 }
				                	 break;
				                 case BNSUtil.BNS_AGGR_PENNY_ONCE:
				                 case BNSUtil.BNS_AGGR_PENNY_ME_ONCE:
				                 case BNSUtil.BNS_AGGR_MID_ONCE:
				                 case BNSUtil.BNS_AGGR_LIFT_ONCE:
				                	 px = DetermineOrderPx( leaves, q, false);
					                 if ( !hasOnce && px > 0.0D && px != orderPrice) 
					                 {
					                    msg( new StringBuffer( "replace sc3 order ").append( this.compKey).append( " ").append( px).toString());
					                    if (!IsHeld())
					                    {
					                     	ticket.replace( new ReplaceData( "2", 24,  px));
					                     	iReplace += 1L;
					                    	ResetDelay();
					                     	hasOnce = true;
					                    }
					                 }
				                	 break;
				                 case BNSUtil.BNS_AGGR_PENNYING:
				                 case BNSUtil.BNS_AGGR_LIFT_ALL:	
				                	 px = DetermineOrderPx( leaves, q, false);
					                 if ( px > 0.0D && px != orderPrice) 
					                 {
				                        msg( new StringBuffer( "replace sc2 order ").append( this.compKey).append( " ").append( px).toString());
				                        if (!IsHeld())
					                    {
					                     	ticket.replace( new ReplaceData( "2", 24,  px));
					                     	iReplace += 1L;
					                     	ResetDelay();
					                    }
				                      }
						              break;
				                 default:
				                	 msg( new StringBuffer().append( "replace sc4 no action ").append( this.compKey).toString());
				                }
				              }
			        	}//if(orderPrice <= ask
				    else
				    {
				    	// Behind the ask with an ask size below minJoinSize; the penny levels
				    	// below move to the join price, the higher of ask and bid within the
				    	// limits.
				    	if ((this.minJoinSize > 0) && (askSize < this.minJoinSize)) 
			            { 
		            	  switch ( aggrNow)
			                {
			                 case BNSUtil.BNS_AGGR_PASSV_DROP:
			                 case BNSUtil.BNS_AGGR_PASSV_NODROP:
			                	 px = DetermineOrderPx( leaves, q, false);
					                 if ( px > 0.0D && px > orderPrice) 
					                 {
					                    	 msg( new StringBuffer().append( "replace sd1 order ").append( this.compKey).append( " ").append( px).toString());
					                    	 if (!IsHeld())
					                    	 {
					                     	  ticket.replace( new ReplaceData( "2", 24,  px));
					                     	  iReplace += 1L;
					                     	  ResetDelay();
					                    	 }
						              } 
			                	   break;
			                 case BNSUtil.BNS_AGGR_PENNY_ONCE:
			                 case BNSUtil.BNS_AGGR_PENNY_ME_ONCE:
			                 case BNSUtil.BNS_AGGR_PENNYING:
			                	 px = DetermineOrderPx( leaves, q, true);
					                 if ( px > 0.0D && px != orderPrice) 
					                 {
			                         msg( new StringBuffer().append( "replace sd2 order ").append( this.compKey).append( " ").append( px).toString());
			                         if (!IsHeld())
				                     {
				                     	ticket.replace( new ReplaceData( "2", 24,  px));
				                     	iReplace += 1L;
				                     	ResetDelay();
				                     }
			                       } 
				                   break;
				                 case BNSUtil.BNS_AGGR_MID_ONCE:
				                 case BNSUtil.BNS_AGGR_LIFT_ONCE:
				                	 px = DetermineOrderPx( leaves, q, false);
					                 if ( !hasOnce && px > 0.0D && px != orderPrice) 
					                 {
					                    msg( new StringBuffer( "replace sd3 order ").append( this.compKey).append( " ").append( px).toString());
					                    if (!IsHeld())
					                    {
					                     	ticket.replace( new ReplaceData( "2", 24,  px));
					                     	hasOnce = true;
					                     	iReplace += 1L;
					                     	ResetDelay();
					                    }
					                 }
				                	 break;
				                 case BNSUtil.BNS_AGGR_LIFT_ALL:
				                	 px = DetermineOrderPx( leaves, q, false);
					                 if ( px > 0.0D && px != orderPrice) 
					                 {
			                    	     msg( new StringBuffer().append( "replace sd4 order ").append( this.compKey).append( " ").append( px).toString());
			                    	     if (!IsHeld())
					                     {
					                     	ticket.replace( new ReplaceData( "2", 24,  px));
					                     	iReplace += 1L;
					                     	ResetDelay();
					                     }
			                         }
				                	 break;
				                 default:
				                	 msg( new StringBuffer().append( "replace sd5 no action ").append( this.compKey).toString());
			                }
			             } //if ((this.minJoinSize > 0...
				    	 else
				    	 {
					     switch ( aggrNow)
					     {
					      case BNSUtil.BNS_AGGR_PASSV_DROP:
					      case BNSUtil.BNS_AGGR_PASSV_NODROP:
					      case BNSUtil.BNS_AGGR_PENNYING:
					    	px = DetermineOrderPx( leaves, q, false);
					        if ( px > 0.0D && px != orderPrice) 
					        {
					    	   msg( new StringBuffer().append( "replace se1 order ").append( this.compKey).append( " ").append( px).toString());
					    	   if (!IsHeld())
		                       {
		                    	    ticket.replace( new ReplaceData( "2", 24,  px));
		                       	    iReplace += 1L;
		                            ResetDelay();
		                       }
					        }
					    	  break;
					      case BNSUtil.BNS_AGGR_PENNY_ONCE:
					      case BNSUtil.BNS_AGGR_PENNY_ME_ONCE:
					      case BNSUtil.BNS_AGGR_MID_ONCE:
					      case BNSUtil.BNS_AGGR_LIFT_ONCE:
					    	px = DetermineOrderPx( leaves, q, false);
					        if ( !hasOnce && px > 0.0D && px != orderPrice) 
					        {
					    	   msg( new StringBuffer().append( "replace se2 order ").append( this.compKey).append( " ").append( px).toString());
					    	   if (!IsHeld())
		                       {
		                      	  ticket.replace( new ReplaceData( "2", 24,  px));
		                       	  iReplace += 1L;
		                          hasOnce = true;
		                          ResetDelay();
		                       }
					        }
					    	  break;
					      case BNSUtil.BNS_AGGR_LIFT_ALL:
					    	px = DetermineOrderPx( leaves, q, false);
					        if ( px > 0.0D && px != orderPrice) 
					        {
					    	   msg( new StringBuffer().append( "replace se3 order ").append( this.compKey).append( " ").append( px).toString());
					    	   if (!IsHeld())
		                       {
		                     	  ticket.replace( new ReplaceData( "2", 24,  px));
		                       	  iReplace += 1L;
		                          ResetDelay();
		                       }
					        }					    	  
		                    break;
					      default:
					        msg( new StringBuffer().append( "replace se4 no action ").append( this.compKey).toString());
					    }
				    	 }//else of if ((this.minJoinSize > 0
        	       }//else of if(orderPrice <= ask
	              
		        }//else
		        
		        // Runs after each eligible ticket's branch, the same reset that the two-argument
		        // form applies.
		        if ( hasOnce && ((curAggr == BNSUtil.BNS_AGGR_PENNY_ONCE) || (curAggr == BNSUtil.BNS_AGGR_PENNY_ME_ONCE) || (curAggr == BNSUtil.BNS_AGGR_MID_ONCE) || (curAggr == BNSUtil.BNS_AGGR_LIFT_ONCE))) 
	            {
	                curAggr = BNSUtil.BNS_AGGR_PASSV_NODROP;
	                EditBSS ebss = new EditBSS(symbol);
	                ebss.setUDF("UDF13", "2");
	                bskt.edit(ebss);
		        }
	         }//if ( ticket.isOpenOrder()
	         else
	         {
	           msg( new StringBuffer().append( "do not replace - ").append( this.compKey).toString());
	         }
          }//if (ticketType.equals("AutoOrder")
           else
           {
        	   // Tickets without the AutoOrder tag are never touched; msg prints nothing here.
        	   msg( new StringBuffer().append( "skipping manual order - ").append( this.compKey).toString());
           }
        }// if ( ticket != null)
      }//try
        catch ( Exception ex) {
          msg( "Replace failed!");
        }
      }//for
    }//Replace order
    
    /**
     * Returns the next slice of leaves. With lotSize 100, minOrdSize 100, maxOrdSize 2000 and
     * randomSizeRatio 0.30: leaves of 50 give 50, leaves of 1250 give 1200, and leaves of 5000
     * give 2000 minus a random cut of up to 0.30 times (2000 - 100) = 570. For example, a random
     * draw of 0.5 gives 2000 - 285 = 1715, rounded down to 1700.
     */
    protected long DetermineOrderSize( long leaves, Quote q) 
    {
      long orderSize = 0L;

      // No leaves or no quote gives 0, which makes NewOrder(long, Quote) return without sending.
      if ( leaves <= 0L || q == null) return 0L;

      // A remainder of one lot or less goes out whole, even as an odd lot, so the tail that
      // rounding leaves behind is still sent.
      if ( leaves <= this.lotSize) 
      {
        orderSize = leaves;
      } 
      else if ( this.minOrdSize > 0L && leaves <= this.minOrdSize) 
      {
        orderSize = roundLot( leaves, this.lotSize);
      } 
      else if ( this.maxOrdSize > 0L && leaves > this.maxOrdSize) 
      {
        // The random cut is taken from the range above the larger of minOrdSize and lotSize, so
        // slices vary between that floor and maxOrdSize before rounding to a lot.
        orderSize = roundLot( this.maxOrdSize - (long) (Math.random() * this.randomSizeRatio * (this.maxOrdSize - ( this.minOrdSize > this.lotSize? this.minOrdSize:this.lotSize) )), this.lotSize);

        // Raises a slice that ends up below minOrdSize, as can happen when minOrdSize exceeds
        // maxOrdSize, back to minOrdSize rounded to a lot.
        if ( orderSize < this.minOrdSize) orderSize = roundLot( this.minOrdSize, this.lotSize);
      } 
      else
      {
        // Remainders between the minimum and maxOrdSize go out in one slice, rounded down to whole
        // lots.
        orderSize = roundLot( leaves, this.lotSize);
      }

      return orderSize;
    }
    
    /**
     * Prices a buy from the bid upward and a sell from the ask downward by the peg, never past the
     * far side, and then applies the limits. Returns 0 when the quote is missing, when either side
     * of the quote is zero or less, or when the size is zero or less. A pegOption that matches
     * none of the three cases also leaves 0, which every caller treats as no price.
     */
    protected double DetermineOrderPx( long orderSize, Quote q, boolean useJoin) 
    {
      double orderPx = 0.0D;
      if ( q == null || q.getBid() <= 0.0D || q.getAsk() <= 0.0D || orderSize <= 0L) return 0.0D;    
      
      
      if ( side.equals("1") || side.equals("b") || side.equals("3"))
      {
        // Join price for buys: the lower of bid and ask (the bid on a normal quote), capped by the
        // limits. No peg or mgf adjustment applies to it.
        if (useJoin)
          return minPx( min( q.getBid(), q.getAsk()), this.clntPxLmt, this.firmPxLmt);

        switch ( this.pegOption) 
        {
	        case BNSUtil.BNS_PEG_ABSOLUTE:	        
	        	
	          // Example: bid 10.00, ask 10.05, pegParam 0.01 and tickSize 100 give roundDn(10.01)
	          // = 10.01, which is under the ask, so 10.01 before limits.
	          orderPx = minPx( min( roundDn( q.getBid() + this.pegParam, this.tickSize), q.getAsk()), this.clntPxLmt, this.firmPxLmt);
	          break;
	        case BNSUtil.BNS_PEG_PERCENTAGE:
		      // Example: bid 10.00 with pegParam 0.001 gives 10.01 after rounding down to the
		      // tick.
		      orderPx = minPx( min( roundDn( q.getBid() * (1.0D + this.pegParam), this.tickSize), q.getAsk()), this.clntPxLmt, this.firmPxLmt);
		      break;
	        case BNSUtil.BNS_PEG_SPREAD:	       
	          // Example: bid 10.00, ask 10.05 and pegParam 0.5 give 10.025, rounded down to 10.02;
	          // pegParam 1.0 reaches the ask, 10.05.
	          orderPx = minPx( min( roundDn( q.getBid() + (q.getAsk() - q.getBid()) * this.pegParam, this.tickSize), q.getAsk()), this.clntPxLmt, this.firmPxLmt);
	          break; 
	      }
	      // Example with mgfOverride on, mgfSize 2000 and a size of 500: 10.02 lies strictly
	      // between 10.00 and 10.05, so the price falls back to 10.00; a price equal to the ask is
	      // left as it is.
	      if (this.mgfOverride && orderSize < this.mgfSize && orderPx > q.getBid() && orderPx < q.getAsk())
		  {
	    	orderPx = q.getBid();
	      }
      }  
      else 
      {
        // Join price for sells: the higher of ask and bid, floored by the limits.
        if (useJoin)
          return maxPx( max( q.getAsk(), q.getBid()), this.clntPxLmt, this.firmPxLmt);

        switch ( this.pegOption)
        {
	        case BNSUtil.BNS_PEG_ABSOLUTE:	        	
	          // Example: ask 10.05, bid 10.00 and pegParam 0.01 give 10.04, which is not below the
	          // bid, so 10.04 before limits.
	          orderPx = maxPx( max( roundUp( q.getAsk() - this.pegParam, this.tickSize), q.getBid()), this.clntPxLmt, this.firmPxLmt);
	          break;
	        case BNSUtil.BNS_PEG_PERCENTAGE:
		      orderPx = maxPx( max( roundUp( q.getAsk() * (1.0D - this.pegParam), this.tickSize), q.getBid()), this.clntPxLmt, this.firmPxLmt);
		      break;
	        case BNSUtil.BNS_PEG_SPREAD:	        	
	          // Example: with pegParam 1.0 the spread peg reaches the bid, 10.00; the max with the
	          // bid keeps any result from going lower.
	          orderPx = maxPx( max( roundUp( q.getAsk() - (q.getAsk() - q.getBid()) * this.pegParam, this.tickSize), q.getBid()), this.clntPxLmt, this.firmPxLmt);
	          break;
	        }
        
        // Mirror of the buy rule: a small sell priced strictly inside the spread moves to the ask.
        if (this.mgfOverride && orderSize < this.mgfSize && orderPx > q.getBid() && orderPx < q.getAsk())
        {
          orderPx = q.getAsk();
        }
      } 
      
      return orderPx;
    }
    
    public boolean IsActive() 
    {
      return bActive;
    }

    /**
     * True when either the symbol status or the basket reports an action hold. An exception while
     * reading either one also counts as held, so order actions stop instead of going ahead.
     */
    public boolean IsHeld() 
    {
      boolean bHeld = true;
      try 
      {
        bHeld = (bss.getActionHeld()) || (bskt.isActionHeld()) ? true : false;
      }
      catch (Exception ex) 
      {
        bHeld = true;
      }
      return bHeld;
    }
    
    public void Start() 
    {
      bActive = true;
    }

    public void Stop() 
    {
      bActive = false;
    }
    
    /**
     * Clamps a requested level and sets pegOption and pegParam for it, returning the clamped
     * level. maxAggr caps the request only when positive, and the result is then held between
     * BNS_AGGR_PASSV_DROP and BNS_AGGR_LIFT_ALL, so a request of 6 with maxAggr 3 becomes 3.
     * Passive levels peg at the bid or ask, penny levels 0.01 beyond it, MID_ONCE at half the
     * spread, and the lift levels at the far side.
     */
    public int SetAggrParams( int aggr, int maxAggr)
    {
      if ( maxAggr > 0) aggr = aggr > maxAggr ? maxAggr : aggr;

      if ( aggr < BNSUtil.BNS_AGGR_PASSV_DROP) aggr = BNSUtil.BNS_AGGR_PASSV_DROP;
      else if ( aggr > BNSUtil.BNS_AGGR_LIFT_ALL) aggr = BNSUtil.BNS_AGGR_LIFT_ALL;

      switch ( aggr) 
      {
      case BNSUtil.BNS_AGGR_PASSV_DROP:
      case BNSUtil.BNS_AGGR_PASSV_NODROP:
        this.pegOption = BNSUtil.BNS_PEG_ABSOLUTE;
        this.pegParam = 0.0D;
        break;
      case BNSUtil.BNS_AGGR_PENNY_ONCE:
      case BNSUtil.BNS_AGGR_PENNY_ME_ONCE:
      case BNSUtil.BNS_AGGR_PENNYING:
    	this.pegOption = BNSUtil.BNS_PEG_ABSOLUTE;
        this.pegParam = 0.01D;
        break;
      case BNSUtil.BNS_AGGR_MID_ONCE:
    	this.pegOption = BNSUtil.BNS_PEG_SPREAD;
        this.pegParam = 0.5D;
        break;
      case BNSUtil.BNS_AGGR_LIFT_ONCE:
      case BNSUtil.BNS_AGGR_LIFT_ALL:
    	this.pegOption = BNSUtil.BNS_PEG_SPREAD;
        this.pegParam = 1.0D;
        break;
      default:
    	this.pegOption = BNSUtil.BNS_PEG_ABSOLUTE;
        this.pegParam = 0.0D;
      }
      
      // aggrNow is not written here: hasOnce is reset only when the returned level differs from
      // the aggrNow still in place, so a caller that stores the result into aggrNow has to do so
      // after this call.
      if (aggr != this.aggrNow)
      {
        this.hasOnce = false;
      }

      return aggr;
    }
    
    /**
     * nTickSize is ticks per unit: 10.026 with 100 gives 1002.6 + 0.5 = 1003.1, truncated to 1003,
     * so 10.03.
     */
    protected double round( double x, long nTickSize) 
    {
      long nTick = (long) (x * nTickSize + 0.5D);
      return (double) nTick / nTickSize;
    }

    /**
     * Truncates down to a whole tick. The 0.01-tick nudge keeps a value that floating point puts a
     * hair under a whole tick from losing that tick. Example: 10.019 gives 1001.91, so 10.01.
     */
    protected double roundDn( double x, long nTickSize) 
    {
      long nTick = (long) (x * nTickSize + 0.01D);
      return (double) nTick / nTickSize;
    }

    /**
     * Adds half a tick before truncating, so for positive values it lands on the nearest tick:
     * 10.041 gives 1004.6, so 10.04, and 10.046 gives 10.05.
     */
    protected double roundUp( double x, long nTickSize) 
    {
      long nTick = (long) (x * nTickSize + 0.5D);
      return (double) nTick / nTickSize;
    }

    /*
      Returns the integer round number in specified lotSize.
    */
    protected long roundLot( long lva, long lvb) 
    {
      // Integer division drops the remainder, so 1250 with a lot of 100 gives 1200; lvb must not
      // be 0.
      return lva / lvb * lvb;
    }
    
    /*
      Returns the min price among multiple prices.
    */
    protected double minPx( double pa, double pb, double pc) 
    {     
      // Limits at zero or below are ignored, and positive ones cap pa. Example: 10.05 with client
      // limit 10.03 and firm limit 0 gives 10.03.
      if (pb > 0.0D && pc > 0.0D) return min( pa, pb, pc); 
      else if (pb > 0.0D) return min( pa, pb); 
      else if (pc > 0.0D) return min( pa, pc); 
      
      return pa;
    }
    
    /*
      Returns the max price among multiple prices.
    */
    protected double maxPx( double pa, double pb, double pc) 
    {
      // Negative limits count as 0, which cannot exceed a positive price, so only positive limits
      // act, and they act as floors: 10.04 with client limit 10.06 gives 10.06.
      if (pb < 0.0D) pb = 0.0D;
      if (pc < 0.0D) pc = 0.0D;
      return max( pa, pb, pc);
    }
    
    /*
      Returns the min among two values.
    */
    protected double min( double va, double vb) 
    {
      return va > vb ? vb : va;
    }
    
    /*
      Returns the min among three values.
    */
    protected double min( double va, double vb, double vc) 
    {
      if (va > vb) return vb > vc ? vc : vb;
      else return va > vc ? vc : va;
    }
    
    /*
      Returns the max among two values.
    */
    protected double max( double va, double vb) 
    {
      return va > vb ? va : vb;
    }
    
    /*
      Returns the max among three values.
    */
    protected double max( double va, double vb, double vc) 
    {
      if (va > vb) return va > vc ? va : vc;
      else return vb > vc ? vb : vc;
    }
    
    // 26 slices over the 23400 second trading day
    protected int GetCurrentSliceIndex() 
    {
      // Example: 1800 seconds after open930 gives 1800 times 26 / 23400 = 2, so each slice spans
      // 900 seconds. The cast truncates toward zero, so the 900 seconds before the open also give
      // 0 and earlier times give negative indexes.
      return (int) ((BNSUtil.currentTimeSeconds() - this.open930) * 26L / 23400L);
    }
    
    protected int GetSliceIndex( long time) 
    {
      // Same formula for any time in seconds; open930 + 23400 gives 26, one past the last of the
      // 26 slots.
      return (int) ((time - this.open930) * 26L / 23400L);
    }
    
    /**
     * True once procDelay seconds have passed since lastProcTime; with procDelay 7 and
     * lastProcTime 100 it stays false until second 107.
     */
    protected boolean IsDelayEnough() 
    {
      long now = System.currentTimeMillis() / 1000L;
      if (now < this.lastProcTime + this.procDelay) return false;
      return true;
    }
    
    /**
     * Called after every send, cancel and replace: records now as the last action, starts the
     * drop-back wait at now + procDelay, and clears the drop-back count.
     */
    protected void ResetDelay() 
    {
      long now = System.currentTimeMillis() / 1000L;
      this.lastDropBackDelay = now + this.procDelay;
      this.lastProcTime = now;
      this.dropBackDelayCount = 0L;
    }
    
    /**
     * Counts procDelay-spaced checks. While the count is below dropBackDelay, a call at or after
     * lastDropBackDelay adds one and moves the window out, and every such call returns false; once
     * the count reaches dropBackDelay, the next call returns true and restarts the count. With
     * procDelay 7, dropBackDelay 3 and a reset at second 0, calls at 7, 14 and 21 count, and the
     * first call after that returns true. With dropBackDelay 0, every call returns true.
     */
    protected boolean IsDropBackDelayEnough() 
    {
      long now = System.currentTimeMillis() / 1000L;
      if ( this.dropBackDelayCount < this.dropBackDelay) 
      {
        if (now >= this.lastDropBackDelay) 
        {
          this.lastDropBackDelay = now + this.procDelay;
          this.dropBackDelayCount += 1L;
        }
        
        return false;
      }

      this.lastDropBackDelay = now + this.procDelay;
      this.dropBackDelayCount = 0L;
      return true;
    }
    
    /**
     * Unparsable input keeps the previous algo.
     */
    public void SetAlgo( String algo) 
    {
      try 
      {
        this.algo = Integer.parseInt( algo);
      } 
      catch (Exception ex) { }
    }
    
    /**
     * Negative input becomes 0, meaning no cap in SetAggrParams; values above BNS_AGGR_LIFT_ALL
     * are cut to it; unparsable input keeps the old value.
     */
    public void SetMaxAggr( String maxAggr) 
    {
      try 
      {
        int a = Integer.parseInt( maxAggr);
        if (a < 0)
        {
          this.maxAggr = 0;
        } 
        else if (a > BNSUtil.BNS_AGGR_LIFT_ALL)
        {
          this.maxAggr = BNSUtil.BNS_AGGR_LIFT_ALL;
        }
        else
        {
          this.maxAggr = a;
        }
      } 
      catch ( Exception ex) { }
    }
    
    /**
     * Clamped to the range from BNS_AGGR_PASSV_DROP to BNS_AGGR_LIFT_ALL; unparsable input keeps
     * the old level.
     */
    public void SetCurAggr( String curAggr) {
      try {
        int a = Integer.parseInt( curAggr);
        if (a < BNSUtil.BNS_AGGR_PASSV_DROP) {
          this.curAggr = BNSUtil.BNS_AGGR_PASSV_DROP;
        }
        else if (a > BNSUtil.BNS_AGGR_LIFT_ALL) {
          this.curAggr = BNSUtil.BNS_AGGR_LIFT_ALL;
        }
        else {
          this.curAggr = a;
        }
      }
      catch ( Exception ex) { }
    }
    
    /**
     * Any positive number clears hasOnce so that the once-only levels can act again; zero,
     * negative or unparsable input leaves it as it is.
     */
    public void ResetHasOnce( String reset) {
      try {
        int a = Integer.parseInt( reset);
        if (a > 0)
          this.hasOnce = false;
      }
      catch (Exception e) { }
    }
    
    /**
     * Sets only the flag; volStart keeps whatever value it had.
     */
    public void SetVolStartSetFlag( boolean valueIn)
    {
      this.isVolStartSet = valueIn;
    }

    /**
     * Percent to fraction: 25 gives 0.25, 100 or more gives 1, and zero or less gives 0.
     */
    public void SetManualTargetPct( String target)
    {
      try 
      {
        double t = Double.parseDouble( target);
        if (t <= 0.0D)
        {
          this.targetPct = 0.0D;
        }
        else if (t >= 100.0D)
        {
          this.targetPct = 1.0D;
        }
        else
        {
          this.targetPct = (t / 100.0D);
        }
      }
      catch (Exception e) {}
    }
    
    /**
     * Input is hours and minutes, and multiplying by 100 appends zero seconds, so 1000 becomes
     * 100000. A time earlier than mktOpen becomes 93000, a time after 155800 becomes 155900, and
     * startTimeSecs is recomputed from the result.
     */
    public void SetStartTime( String t) 
    {
      try 
      {
        int a = Integer.parseInt( t) * 100;
        if (a < mktOpen)
          this.startTime = mktOpen;
        else if (a > 155800)
          this.startTime = 155900L;
        else
        {
          this.startTime = a;
        }
        this.startTimeSecs = BNSUtil.convertTimeToSeconds(this.startTime);
      } 
      catch ( Exception e)
      {
      }
    }
  
    
    /**
     * Same form as SetStartTime with bounds 93100 and 155900: 0930 becomes 93100 and 1600 becomes
     * 155900.
     */
    public void SetEndTime( String t) 
    {
      try 
      {
        int a = Integer.parseInt( t) * 100;
        if (a < 93100)
          this.endTime = 93100L;
        else if (a > 155900L)
          this.endTime = 155900L;
        else
        {
          this.endTime = a;
        }
        this.endTimeSecs = BNSUtil.convertTimeToSeconds(this.endTime);

      }
      catch (Exception e)
      {
      }
    }
    
    /**
     * Both a negative value and a value above 110 become 0, not the nearest bound.
     */
    public void SetDistType( String distType)
    {
      try 
      {
        int a = Integer.parseInt( distType);
        if (a < 0) 
        {
          this.distType = 0;
        }
        else if (a > 110) 
        {
          this.distType = 0;
        }
        else
        {
          this.distType = a;
        }
      }
      catch ( Exception e)
      {
      }
    }
    
    /**
     * Seconds clamped to 30 to 3600: 10 gives 30 and 7200 gives 3600.
     */
    public void SetSliceDuration( String brkTime) 
    {
      try 
      {
        int a = Integer.parseInt( brkTime);

        if (a < 30)
          this.sliceDuration = 30;
        else if (a > 3600)
          this.sliceDuration = 3600;
        else
          this.sliceDuration = a;
      } 
      catch (Exception e) 
      {
      }
    }
    
    /**
     * Positive means true; unlike most setters, unparsable input sets false instead of keeping the
     * old value.
     */
    public void SetSSE( String value) 
    {
      try 
      {
        int a = Integer.parseInt( value);
        if (a > 0)
          this.sse = true;
        else
          this.sse = false;
      } 
      catch ( Exception ex) 
      {
    	this.sse = false;
      }
    }
    
    /**
     * Negative or unparsable input resets the value to -1 with the flag false, so the flag always
     * shows whether volStart holds a real value; 0 is accepted and sets the flag.
     */
    public void SetVolAtStart( String value)
    {
      try 
      {
         long s = Long.parseLong( value);
         if (s < 0L) 
         {
        	this.volStart = -1L;
        	this.isVolStartSet = false;
         }
         else
         {
           this.volStart = s;
           this.isVolStartSet = true;
          }
      }
      catch ( Exception e)
      {
    	this.volStart = -1L;
    	this.isVolStartSet = false;
      }
    }
    
    /**
     * Same pattern as SetVolAtStart for a decimal VWAP value.
     */
    public void SetVWAPAtStart( String value)
    {
      try 
      {
        double s = Double.parseDouble( value);
        if (s < 0.0D) 
        {
          this.vwapStart = -1.0D;
          this.isVWAPStartSet = false;
        }
        else
        {
          this.vwapStart = s;
          this.isVWAPStartSet = true;
        }
      }
      catch ( Exception e)
      {
        this.vwapStart = -1.0D;
        this.isVWAPStartSet = false;
      }
    }

    /**
     * Same pattern for the end volume: negative or unparsable gives -1 with the flag cleared.
     */
    public void SetVolAtEnd( String value)
    {
      try 
      {
        long s = Long.parseLong( value);
        if (s < 0L)
        {
          this.volEnd = -1L;
          this.isVolEndSet = false;
        }
        else
        {
          this.volEnd = s;
          this.isVolEndSet = true;
        }
      }
      catch (Exception e) 
      {
        this.volEnd = -1L;
        this.isVolEndSet = false;
      }
    }
    
    /**
     * Same pattern for the end VWAP.
     */
    public void SetVWAPAtEnd( String value)
    {
      try 
      {
        double s = Double.parseDouble( value);
        if (s < 0.0D)
        {
          this.vwapEnd = -1.0D;
          this.isVWAPEndSet = false;
        }
        else
        {
          this.vwapEnd = s;
          this.isVWAPEndSet = true;
        }
      }
      catch (Exception e)
      {
        this.vwapEnd = -1.0D;
        this.isVWAPEndSet = false;
      }
    }
    
    /**
     * Same pattern for the second end-volume pair.
     */
    public void SetVolAtEndRec( String value)
    {
      try 
      {
        long s = Long.parseLong( value);
        if (s < 0L)
        {
          this.volEndRec = -1L;
          this.isVolEndRecSet = false;
        }
        else
        {
          this.volEndRec = s;
          this.isVolEndRecSet = true;
        }
      }
      catch (Exception e) 
      {
        this.volEndRec = -1L;
        this.isVolEndRecSet = false;
      }
    }
    
    /**
     * Same pattern for the second end-VWAP pair.
     */
    public void SetVWAPAtEndRec( String value)
    {
      try 
      {
        double s = Double.parseDouble( value);
        if (s < 0.0D)
        {
          this.vwapEndRec = -1.0D;
          this.isVWAPEndRecSet = false;
        }
        else
        {
          this.vwapEndRec = s;
          this.isVWAPEndRecSet = true;
        }
      }
      catch (Exception e) 
      {
        this.vwapEndRec = -1.0D;
        this.isVWAPEndRecSet = false;
      }
    }

    /**
     * Percent to fraction capped at 0.75: 20 gives 0.20 and 80 gives 0.75.
     */
    public void SetMaxVolPct( String volPct)
    {
      try 
      {
        double v = Double.parseDouble( volPct);
        if (v <= 0.0D)
        {
          this.maxVolPct = 0.0D;
        }
        else if (v >= 75.0D)
        {
          this.maxVolPct = 0.75D;
        }
        else
        {
          this.maxVolPct = (v / 100.0D);
        }
      }
      catch (Exception e) {}
    }
    
    /**
     * Zero or negative falls back to 100, which keeps roundLot from dividing by zero; unparsable
     * input keeps the old value.
     */
    public void SetLotSize( String l) 
    {
      try 
      {
        long a = Long.parseLong( l);
        if (a > 0L)
          this.lotSize = a;
        else
          this.lotSize = 100L;
      } 
      catch (Exception e)
      {
      }
    }
    
    /**
     * Ticks per unit, as round expects: 100 means steps of 0.01 and 1000 steps of 0.001; zero or
     * negative falls back to 100.
     */
    public void SetTickSize( String l) 
    {
      try 
      {
        long a = Long.parseLong( l);
        if (a > 0L)
          this.tickSize = a;
        else
          this.tickSize = 100L;
      } 
      catch ( Exception e)
      {
      }
    }
    
    /**
     * At least 5: 3 gives 5 and 7 stays 7.
     */
    public void SetProcDelay( String procDel) 
    {
      try 
      {
        long a = Long.parseLong( procDel);

        if (a > 5L)
          this.procDelay = a;
        else
          this.procDelay = 5L;
      } 
      catch ( Exception e) 
      {
      }
    }
    
    /**
     * Negative becomes 0, which minPx treats as no limit.
     */
    public void SetClntPxLmt( String lmt) 
    {
      try 
      {
        double a = Double.parseDouble( lmt);
        if (a >= 0.0D)
          this.clntPxLmt = a;
        else
          this.clntPxLmt = 0.0D;
      }
      catch ( Exception e) 
      {
      }
    }
    
    /**
     * Negative becomes 0, which minPx and maxPx treat as no limit.
     */
    public void SetFirmPxLmt( String lmt) 
    {
      try
      {
    	double a = Double.parseDouble( lmt);
        if (a >= 0.0D)
          this.firmPxLmt = a;
        else
          this.firmPxLmt = 0.0D;
      } 
      catch ( Exception e)
      {
      }
    }
    
    /**
     * Negative becomes 0, which turns off the splitting of large remainders in DetermineOrderSize.
     */
    public void SetMaxOrdSize( String size) 
    {
      try
      {
        long a = Long.parseLong( size);
        if (a >= 0L)
          this.maxOrdSize = a;
        else
          this.maxOrdSize = 0L;
      }
      catch (Exception e) 
      {
      }
    }
    
    /**
     * Reads the current maxOrdSize, so it should run after SetMaxOrdSize. With maxOrdSize 2000,
     * input 3000 gives 100 rather than 3000, 500 gives 500, and zero or negative gives 100.
     */
    public void SetMinOrdSize( String size) 
    {
      try 
      {
        long a = Long.parseLong( size);
        if (a > 0L)
          if ((this.maxOrdSize > 0L) && (this.maxOrdSize < a))
            this.minOrdSize = 100L;
          else
            this.minOrdSize = a;
        else
          this.minOrdSize = 100L;
      } 
      catch (Exception e) 
      {
      }
    }
    
    /**
     * Negative becomes 0.
     */
    public void SetSmallLvsFactor( String factor) 
    {
      try 
      {
        int a = Integer.parseInt( factor);
        if (a >= 0)
          this.smallLvsFactor = a;
        else
          this.smallLvsFactor = 0;
      } 
      catch ( Exception e) 
      {
      }
    }
    
    /**
     * Negative becomes 0, which turns off every join branch in the replace logic.
     */
    public void SetMinJoinSize( String isize) 
    {
      try 
      {
        long a = Long.parseLong( isize);
        if (a >= 0L)
          this.minJoinSize = a;
        else
          this.minJoinSize = 0L;
      } 
      catch ( Exception e) 
      {
      }
    }
    
    /**
     * Negative becomes 0.
     */
    public void SetMaxFloor( String mfloor) 
    {
      try 
      {
        long a = Long.parseLong( mfloor);
        if (a >= 0L)
          this.maxFloor = a;
        else
          this.maxFloor = 0L;
      } 
      catch (Exception e) 
      {
      }
    }
    
    /**
     * Percent to fraction: 30 gives 0.30, with results held between 0 and 1.
     */
    public void SetRandomSizeRatio( String ratio)
    {
      try
      {
        double a = Double.parseDouble( ratio);
        if (a <= 0.0D)
        {
          this.randomSizeRatio = 0.0D;
        } 
        else if (a >= 100.0D)
        {
          this.randomSizeRatio = 1.0D;
        }
        else 
        {
          this.randomSizeRatio = (a / 100.0D);
        }
      }
      catch ( Exception e){}
    }
    /**
     * Percent to fraction, held between 0 and 1: 25 gives 0.25, so about one qualifying order in
     * four carries Y.
     */
    public void SetRandomAnonRatio( String ratio) 
    {
      try 
      {
        double a = Double.parseDouble( ratio);

        if (a <= 0.0D) 
        {
          this.randomAnonRatio = 0.0D;
        } 
        else if (a >= 100.0D) 
        {
          this.randomAnonRatio = 1.0D;
        } 
        else 
        {
          this.randomAnonRatio = (a / 100.0D);
        }
      }
      catch (Exception e) 
      {
      }
    }
    
    /**
     * Stored as given; NewOrder sets Account only when this value is non-empty.
     */
    public void SetAcctID( String id) 
    {
      try 
      {
        this.acctID = id;
      }
      catch ( Exception e) 
      {
      }
    }
    
    /**
     * Stored as given; the umir value goes out in field 11002 only when it is non-null and
     * non-empty.
     */
    public void SetUmir( String id) 
    {
      try
      {
        this.umir = id;
      } 
      catch ( Exception e) 
      {
      }
    }
    
    /**
     * Zero or negative becomes 0, which makes IsDropBackDelayEnough return true on every call, so
     * a PASSV_DROP order is cancelled at its first large at-or-through check.
     */
    public void SetDropBackDelay( String delay) 
    {
      try
      {
        int a = Integer.parseInt( delay);
        if (a > 0)
          this.dropBackDelay = a;
        else
          this.dropBackDelay = 0L;
      }
      catch ( Exception e)
      {
      }
    }
    
    public void SetProClient( String c)
    {
      try
      {
         if (c != null) 
         {
        	if (!c.equals("IN") && !c.equals("I")) 
        	{
              if (c.equals("NC") || c.equals("P")) 
              {
                this.proClient = "P";
                this.mgfOverride = false;
              } 
              else
              {
                this.proClient = "A";
                this.mgfOverride = false;
              }
	        } 
        	else 
        	{
              this.proClient = "I";
              this.mgfOverride = true;
        	}
         }
      }
      catch (Exception e)
      {
      }
    }
    
    /**
     * Negative falls back to 2000. Zero is accepted, and then the test orderSize < mgfSize never
     * passes for a positive size.
     */
    public void SetMgfSize( String size) 
    {
      try 
      {
        long a = Long.parseLong( size);
        if (a >= 0L)
          this.mgfSize = a;
        else
          this.mgfSize = 2000L;
      } 
      catch (Exception e) 
      {
      }
    }
    
    /**
     * Whole percents only, because the input is parsed as a long: 5 gives 0.05, 150 gives 1.0, and
     * 5.5 fails to parse and keeps the old value.
     */
    public void SetVolFlex( String flex) 
    {
      try 
      {
        long a = Long.parseLong( flex);
        if (a > 100L)
          this.volFlex = 1.0D;
        else if (a < 0L)
          this.volFlex = 0.0D;
        else
          this.volFlex = (a / 100.0D);
      } 
      catch (Exception e) 
      {
      }
    }
    
    /**
     * Zero or negative gives 1800, not the initial 300.
     */
    public void SetAgeFlex( String flex) 
    {
      try 
      {
        long a = Long.parseLong( flex);
        if (a > 0L)
          this.ageFlex = a;
        else
          this.ageFlex = 1800L;
      } 
      catch ( Exception e) 
      {
      }
    }
    
    /**
     * Zero or negative gives 0.
     */
    public void SetIgnoredVol( String vol) 
    {
      try 
      {
        long a = Long.parseLong( vol);
        if (a > 0L)
          this.ignoredVol = a;
        else
          this.ignoredVol = 0L;
      } 
      catch ( Exception e) 
      {
      }
    }
    
    /**
     * A non-empty destination is stored as it is. Otherwise the current user's sub-ID is fetched
     * again: a fixed set of sub-IDs routes to Simulator and every other ID to the default
     * destination.
     */
    public void SetDestination( String dest) 
    {
      try 
      {
        if ( (dest != null) && (!dest.equals("")) ) 
        {
          this.destination = dest;
        }
        else 
        {
          String usr = ZConnection.getInstance().getUserProfile().getSubId();
          
          if(usr.equals("trader01") || usr.equals("trader02") || usr.equals("trader03") || usr.equals("trader04") || usr.equals("trader05") || usr.equals("trader05b"))
        	  this.destination = "Simulator";
          else
        	  this.destination = "BLZ:TSES";  
        }
      } 
      catch (Exception e) 
      {
      }
    }
}
