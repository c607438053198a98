# MenuData.frames (all forces): frame 4f+k = force f small/full/big/blast, centred on the cursor
f 25 -4 -4
f 26 -10 -10
f 27 -14 -14
f 28 -20 -20
f 29 -4 -4
f 30 -10 -10
f 31 -14 -14
f 32 -20 -20
f 33 -4 -4
f 34 -10 -10
f 35 -14 -14
f 36 -20 -20
f 37 -4 -4
f 38 -10 -10
f 39 -14 -14
f 40 -20 -20
# anims 4f+0 enter, 4f+1 leave, 4f+2 charge, 4f+3 release; 16+f trail dot
a 0 80 1 120
a 1 80 0 120
a 1 150 2 450
a 3 400
a 4 80 5 120
a 5 80 4 120
a 5 150 6 450
a 7 400
a 8 80 9 120
a 9 80 8 120
a 9 150 10 450
a 11 400
a 12 80 13 120
a 13 80 12 120
a 13 150 14 450
a 15 400
a 0 200
a 4 200
a 8 200
a 12 200
